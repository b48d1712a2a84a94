package com.quatetix.mscope.viewer.context.application.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.ui.ViewerUI;
import com.quatetix.mscope.viewer.lifecycle.Translator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import viewer.display.Action2;
import viewer.display.ViewerConfig;
import viewer.display.ViewerContext;

class ToolbarOrderTest {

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

    @Test
    void toolbarOrderPutsTheButtonsOfHelpBeforeThoseOfNavigation() throws Exception {
        ViewerConfig config = new ViewerConfig(new Translator() {
            @Override
            public String getParameter(String key) {
                return "toolbarOrder".equals(key) ? "help,navigation" : null;
            }
        });
        ViewerController controller = new ViewerController(config, null, null, null, null, null, null, null, null);
        controller.startComponents(Arrays.asList(component("navigation", "north"), component("help", "manual")));
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        List<String> names = new ArrayList<String>();
        for (Component button : ((JComponent) ((ViewerUI) controller.getView()).getToolBar()).getComponents()) {
            names.add(button.getName());
        }
        assertEquals(Arrays.asList("manual", "north"), names.subList(names.indexOf("manual"), names.size()));
    }
}
