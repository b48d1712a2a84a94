package com.quatetix.mscope.viewer;

import java.awt.Container;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * The window of the running viewer: the host that {@link #install installed} it. Dialogs and components find their
 * parent through {@link #getInstance()}; while no host is installed, there is none and they get {@code null}.
 */
public final class ViewerWindow {

    private static final Logger LOG = Logger.getLogger(ViewerWindow.class);

    private static volatile ViewerWindow instance = new ViewerWindow(null);

    private volatile ViewerHost host;

    private ViewerWindow(ViewerHost host) {
        this.host = host;
    }

    /**
     * Makes the host the window of the viewer.
     */
    public static synchronized void install(ViewerHost host) {
        if (host == null) {
            throw new IllegalArgumentException("host is null");
        }
        instance = new ViewerWindow(host);
        LOG.info("Viewer window installed on " + host.getClass().getName());
    }

    /**
     * @return the window of the viewer; a window without host before {@link #install} and after {@link #dispose()}
     */
    public static ViewerWindow getInstance() {
        return instance;
    }

    /**
     * @return the container of the viewer (the parent of its dialogs), null without host
     */
    public Container getRootContainer() {
        ViewerHost current = host;
        return current != null ? current.getComponentInstance() : null;
    }

    /**
     * @return the root pane of the viewer, null without host
     */
    public JComponent getRootComponent() {
        ViewerHost current = host;
        return current != null ? current.getViewerRootPane() : null;
    }

    /**
     * Detaches the window from its host; if it is the installed window, the viewer has no window afterwards.
     */
    public void dispose() {
        host = null;
        synchronized (ViewerWindow.class) {
            if (instance == this) {
                instance = new ViewerWindow(null);
            }
        }
    }
}
