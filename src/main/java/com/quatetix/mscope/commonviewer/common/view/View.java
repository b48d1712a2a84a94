package com.quatetix.mscope.commonviewer.common.view;

import javax.swing.JComponent;

/**
 * A view that shows itself in a Swing component.
 */
public interface View {

    /**
     * @return the component that shows the view
     */
    JComponent getComponent();
}
