package com.quatetix.mscope.commonviewer.common.view.buttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.ActionResult;

import viewer.display.Action2;

class ToolBarTest {

    private static Action2 recording(final List<String> log, final String name) {
        return new Action2() {
            @Override
            public void run() {
                log.add(name);
            }
        };
    }

    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // waits until the queued toolbar updates have run
            }
        });
    }

    @Test
    void anActionAddedAgainReplacesItsButtonInPlaceAndRemovalTakesItAway() throws Exception {
        final List<String> log = new ArrayList<String>();
        final ToolBar toolBar = new ToolBar();
        toolBar.addAction("zoom", recording(log, "zoom"));
        ActionResult help = toolBar.addAction("help", recording(log, "help"));
        toolBar.addAction("zoom", recording(log, "zoom2"));
        flush();

        assertEquals(2, toolBar.getComponentCount());
        assertEquals("zoom", toolBar.getComponent(0).getName());
        assertEquals("help", toolBar.getComponent(1).getName());
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ((javax.swing.AbstractButton) toolBar.getComponent(0)).doClick();
            }
        });
        assertEquals(List.of("zoom2"), log);

        help.deactivate();
        flush();
        assertFalse(toolBar.hasButton("help"));
        assertTrue(toolBar.hasButton("zoom"));
        assertEquals(1, toolBar.getComponentCount());

        final Action2 disabled = new Action2() {
            @Override
            public void run() {
                log.add("never");
            }

            @Override
            public boolean isEnabled(String source) {
                return false;
            }
        };
        SimpleActionNoParamButton button = new SimpleActionNoParamButton(disabled);
        flush();
        assertFalse(button.isEnabled(), "a button is disabled while its action is");
    }
}
