package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import javax.swing.JComponent;

/**
 * A sidebar placed beside the viewports in a split pane.
 */
public interface SidebarContent {

    /**
     * @return the side of the viewports it is on: {@link javax.swing.SwingConstants#LEFT} or
     * {@link javax.swing.SwingConstants#RIGHT}
     */
    int getSide();

    /**
     * @return the sidebar's view
     */
    JComponent getComponent();
}
