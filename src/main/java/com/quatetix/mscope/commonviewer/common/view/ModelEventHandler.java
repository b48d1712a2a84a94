package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Notifiers;

import com.quatetix.mscope.commonviewer.common.model.event.ModelChangeEvent;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

/**
 * Listens to the changes of a view model.
 */
public interface ModelEventHandler {

    /** Delivers the change events of an observable model to its handlers. */
    Notifiers.Notifier<ModelEventHandler, Object> NOTIFIER =
        new Notifiers.AbstractNotifier<ModelEventHandler, Object>() {
            @Override
            public void deliver(ModelEventHandler recipient, ModelChangeEvent<Object> message) {
                recipient.modelChanged(message);
            }
        };

    void modelChanged(ModelEvent2 event);
}
