package com.quatetix.mscope.commonviewer.common.event;

import viewer.display.ChangeListener3;
import viewer.display.ListenerSource;

/**
 * The current status message of the viewer; listeners are told when it changes.
 */
public interface MessageBus extends ListenerSource<ChangeListener3<MessageBus>> {

    /** No messages: always {@link Message#EMPTY}, never changes. */
    MessageBus NONE = new MessageBus() {
        @Override
        public Message getMessage() {
            return Message.EMPTY;
        }

        @Override
        public void addListener(ChangeListener3<MessageBus> listener) {
            // never changes: listeners are not kept
        }

        @Override
        public void removeListener(ChangeListener3<MessageBus> listener) {
            // never changes: listeners are not kept
        }
    };

    /**
     * @return the message shown now, {@link Message#EMPTY} when none
     */
    Message getMessage();
}
