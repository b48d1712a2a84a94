package com.quatetix.mscope.commonviewer.common.view;

/**
 * A part of the viewer's user interface that can be shown (active) or hidden: a window, a sidebar, a panel.
 */
public interface ViewElement {

    void setActive(boolean active);

    boolean isActive();
}
