package com.quatetix.mscope.commonviewer.common.view.buttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import viewer.display.Action2;
import viewer.display.ChangeListener3;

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

    @Test
    void aReplacedOrRemovedButtonStopsListeningToItsAction() throws Exception {
        final List<ChangeListener3<ActionState>> listeners = new ArrayList<ChangeListener3<ActionState>>();
        class StatefulAction implements Action2, ActionState {
            @Override
            public void run() {
            }

            @Override
            public boolean isEnabled(String source) {
                return true;
            }

            @Override
            public void addListener(ChangeListener3<ActionState> listener) {
                listeners.add(listener);
            }

            @Override
            public void removeListener(ChangeListener3<ActionState> listener) {
                listeners.remove(listener);
            }
        }
        ToolBar toolBar = new ToolBar();
        toolBar.addAction("save", new StatefulAction());
        ActionResult save = toolBar.addAction("save", new StatefulAction());
        flush();
        assertEquals(1, listeners.size(), "the replaced button let go of its action");

        save.deactivate();
        flush();
        assertTrue(listeners.isEmpty());
    }
}
