package com.quatetix.mscope.viewer.context.application.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.ui.ViewerUI;
import com.quatetix.mscope.viewer.lifecycle.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import viewer.display.Action2;
import viewer.display.ViewerConfig;
import viewer.display.ViewerContext;

class ViewerControllerTest {

    private static ViewerController controller(final String toolbarOrder) {
        return new ViewerController(new ViewerConfig(new Translator() {
            @Override
            public String getParameter(String key) {
                return "toolbarOrder".equals(key) ? toolbarOrder : null;
            }
        }), null, null, null, null, null, null, null, null);
    }

    private static ComponentFactory component(final String name, final String button) {
        return new ComponentFactory() {
            @Override
            public ViewerComponent createComponent(ViewerContext context) {
                context.registerAction(button, Action2.NONE);
                return ViewerComponent.NONE;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDescription() {
                return name;
            }
        };
    }

    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Test
    void toolbarOrderPutsTheButtonsOfHelpBeforeThoseOfNavigation() throws Exception {
        ViewerController controller = controller("help,navigation");
        controller.startComponents(Arrays.asList(component("navigation", "north"), component("help", "manual")));
        flush();
        List<String> names = new ArrayList<String>();
        for (Component button : ((JComponent) ((ViewerUI) controller.getView()).getToolBar()).getComponents()) {
            names.add(button.getName());
        }
        assertEquals(Arrays.asList("manual", "north"), names.subList(names.indexOf("manual"), names.size()));
    }

    @Test
    void aShortcutKeyTypedIntoATextFieldGoesToTheFieldOnly() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ViewerController controller = controller(null);
        final List<String> performed = new ArrayList<String>();
        controller.getContext().bindKeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), new Action2() {
            @Override
            public void run() {
                performed.add("back");
            }
        });
        final JFrame frame = new JFrame();
        final JTextField title = new JTextField(20);
        frame.add(controller.getView(), BorderLayout.CENTER);
        frame.add(title, BorderLayout.SOUTH);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                frame.pack();
                frame.setVisible(true);
                title.requestFocus();
            }
        });
        Robot robot = new Robot();
        for (int i = 0; i < 100 && !title.isFocusOwner(); i++) {
            Thread.sleep(50);
        }
        robot.keyPress(KeyEvent.VK_B);
        robot.keyRelease(KeyEvent.VK_B);
        robot.waitForIdle();
        flush();
        frame.dispose();
        assertEquals("b", title.getText());
        assertEquals(new ArrayList<String>(), performed);
    }
}
