package com.quatetix.mscope.viewer.context.application.impl.status;

import com.quatetix.mscope.common.Destroyable;

import javax.swing.JComponent;

/**
 * An element of the status bar: a view of a value, destroyed when it is removed from the bar.
 */
public interface StatusElement extends Destroyable {

    /**
     * @return the view shown in the status bar
     */
    JComponent getComponent();
}
