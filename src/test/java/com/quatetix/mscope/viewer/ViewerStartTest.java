package com.quatetix.mscope.viewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * The viewer's local start as its launcher runs it: the lifecycle of LifecycleFactory.create(true) comes up with the
 * welcome page; closing the window stops and disposes it and closes the frame.
 */
class ViewerStartTest {

    @Test
    void localViewerStartsOnItsWelcomePageAndShutsDownWithItsWindow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewerLauncher.main(new String[] {"--local"});

        Frame frame = null;
        AbstractButton open = null;
        for (int i = 0; i < 200 && open == null; i++) {
            Thread.sleep(50);
            for (Frame f : Frame.getFrames()) {
                if ("mScope Viewer".equals(f.getTitle()) && f.isDisplayable()) {
                    frame = f;
                    open = find(f, "Open images from a folder");
                }
            }
        }
        assertNotNull(open, "welcome page not shown");
        assertNotNull(ViewerWindow.getInstance());

        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        for (int i = 0; i < 200 && frame.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        assertFalse(frame.isDisplayable(), "window not closed");
        assertTrue(ViewerWindow.getInstance() == null || ViewerWindow.getInstance().getRootContainer() == null);
    }

    private static AbstractButton find(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = find((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
