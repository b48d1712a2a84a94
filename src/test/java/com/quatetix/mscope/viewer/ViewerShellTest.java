package com.quatetix.mscope.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;
import com.quatetix.mscope.viewer.context.application.impl.ui.WrapLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewerShellTest {

    @Test
    void windowFollowsTheInstalledHostUntilDisposed() {
        final JPanel container = new JPanel();
        final JPanel rootPane = new JPanel();
        ViewerHost host = new ViewerHost() {
            @Override
            public void shutdown() {
            }

            @Override
            public Container getComponentInstance() {
                return container;
            }

            @Override
            public JComponent getViewerRootPane() {
                return rootPane;
            }
        };

        ViewerWindow.install(host);
        ViewerWindow first = ViewerWindow.getInstance();
        assertSame(container, first.getRootContainer());
        assertSame(rootPane, first.getRootComponent());

        // a window replaced by a new install does not uninstall the new one when disposed
        ViewerWindow.install(host);
        first.dispose();
        assertSame(container, ViewerWindow.getInstance().getRootContainer());

        ViewerWindow.getInstance().dispose();
        assertNull(ViewerWindow.getInstance().getRootContainer());
        assertNull(ViewerWindow.getInstance().getRootComponent());
    }

    @Test
    void pagesShowOneAtATimeAndFollowButtonCommands() throws Exception {
        PageChangeController pages = PageChangeController.getInstance();
        JPanel welcome = new JPanel();
        JPanel viewer = new JPanel();
        ActionResult welcomePage = pages.addPage("TestWelcome", welcome);
        ActionResult viewerPage = pages.addPage("TestViewer", viewer);
        try {
            flushEventThread();
            assertTrue(welcome.isVisible());
            assertFalse(viewer.isVisible());

            pages.showPage("TestViewer");
            flushEventThread();
            assertTrue(viewer.isVisible());
            assertFalse(welcome.isVisible());

            pages.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TestWelcome"));
            pages.showPage("NoSuchPage");
            flushEventThread();
            assertTrue(welcome.isVisible());
            assertFalse(viewer.isVisible());
        } finally {
            viewerPage.deactivate();
            welcomePage.deactivate();
        }
        flushEventThread();
        assertNull(welcome.getParent());
        assertNull(viewer.getParent());
    }

    @Test
    void wrapLayoutAsksForTheHeightOfTheRowsItWrapsInto() {
        JPanel panel = new JPanel(new WrapLayout(FlowLayout.LEFT, 10, 5));
        for (int i = 0; i < 5; i++) {
            JPanel item = new JPanel();
            item.setPreferredSize(new Dimension(100, 40));
            panel.add(item);
        }
        // 2 * 10 gap + 2 items of 100 + 1 gap: two items a row, three rows of 40 with 5 between and around
        panel.setSize(235, 10);
        assertEquals(40 * 3 + 5 * 2 + 5 * 2, panel.getPreferredSize().height);
        panel.setSize(1000, 10);
        assertEquals(40 + 5 * 2, panel.getPreferredSize().height);
    }

    private static void flushEventThread() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
