package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

/**
 * Listens to the changes of a view model.
 */
public interface ModelEventHandler {

    void modelChanged(ModelEvent2 event);
}
