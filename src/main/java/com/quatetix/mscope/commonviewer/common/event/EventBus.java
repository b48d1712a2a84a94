package com.quatetix.mscope.commonviewer.common.event;

import org.apache.log4j.Logger;

/**
 * Where the features of the viewer post their status messages (shown in the status bar, errors also in a
 * dialog). The source of a message is the name of the feature that sends it.
 */
public interface EventBus {

    /** Sends the messages to the log only. */
    EventBus NONE = new EventBus() {
        private final Logger log = Logger.getLogger(EventBus.class);
        private long generation;

        @Override
        public synchronized long post(Message message) {
            switch (message.getType()) {
                case ERROR:
                case FATAL:
                    log.error(message);
                    break;
                case WARNING:
                    log.warn(message);
                    break;
                default:
                    log.info(message);
                    break;
            }
            return ++generation;
        }

        @Override
        public long postInformation(String title, String detail) {
            return post(new Message(Message.Type.INFORMATION, title, detail));
        }

        @Override
        public long postStickyInformation(String title, String detail) {
            return post(new Message(Message.Type.INFORMATION, title, detail, true));
        }

        @Override
        public long postError(String title, String detail) {
            return post(new Message(Message.Type.ERROR, title, detail));
        }
    };

    /**
     * Posts a message.
     *
     * @return the number of the message, which tells a later message from this one
     */
    long post(Message message);

    long postInformation(String title, String detail);

    /**
     * Posts an information that stays until another message replaces it.
     */
    long postStickyInformation(String title, String detail);

    long postError(String title, String detail);

    default void info(String source, String text) {
        postInformation(source, text);
    }

    default void success(String source, String text) {
        postInformation(source, text);
    }

    default void warn(String source, String text) {
        post(new Message(Message.Type.WARNING, source, text));
    }

    default void error(String source, String text) {
        postError(source, text);
    }
}
