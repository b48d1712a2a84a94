package com.quatetix.mscope.commonviewer.view.layout;

import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.awt.Component;

/**
 * A group of controls that a page lays out, and that tells listeners when the model behind it changed.
 */
public interface ComponentLayout {

    /**
     * @return the controls to lay out, in order
     */
    Iterable<Component> getLayoutComponents();

    /**
     * @return further components shown beside the controls
     */
    Iterable<Component> getAdditionalComponents();

    void addViewUpdate(ModelEventHandler viewUpdate);

    void removeViewUpdate(ModelEventHandler viewUpdate);
}
