package com.quatetix.mscope.viewer;

import java.awt.Container;

import javax.swing.JComponent;

/**
 * What runs the viewer (the applet, or a window of a launcher): gives the viewer its container and root pane,
 * and shuts the viewer down.
 */
public interface ViewerHost {

    /**
     * Stops and disposes of the viewer and releases what the host holds for it.
     */
    void shutdown();

    /**
     * @return the container the viewer is shown in (the parent of its dialogs)
     */
    Container getComponentInstance();

    /**
     * @return the root pane of the viewer, which holds its page
     */
    JComponent getViewerRootPane();
}
