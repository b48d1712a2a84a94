package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Action2;

import com.quatetix.mscope.common.ActionResult;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * Runs user-interface work on the Swing event dispatch thread (EDT), and the small Swing chores that must run
 * there (key bindings, sizes, enabled states).
 */
public final class EdtExecutor {

    private static final Logger LOG = Logger.getLogger(EdtExecutor.class);

    private EdtExecutor() {
    }

    /**
     * Runs the task at once when called on the EDT, else queues it on the EDT.
     */
    public static void runOnEdt(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * @return whether the user interface is closed to the calling thread: Swing components may be changed on the
     *         EDT only
     */
    public static boolean isUiLocked() {
        return !SwingUtilities.isEventDispatchThread();
    }

    /**
     * Queues the task on the EDT, also when called on the EDT (it then runs after the current event).
     */
    public static void runLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /**
     * Runs the task on the EDT and waits until it has run. A failure of the task is logged.
     */
    public static void runAndWait(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.warn("Interrupted while waiting for the event thread", e);
        } catch (InvocationTargetException e) {
            LOG.error("Task on the event thread failed", e.getCause());
        }
    }

    /**
     * Performs the action (for the source "user") when the key is pressed while the component is in the focused
     * window, unless the key types a character into the text field (or table cell) being edited: that key is the
     * field's alone.
     *
     * @return removes the binding
     */
    public static ActionResult bindKey(final KeyStroke key, final Action2 action, final JComponent component) {
        final Object actionKey = new Object();
        runOnEdt(new Runnable() {
            @Override
            public void run() {
                component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, actionKey);
                component.getActionMap().put(actionKey, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        action.perform("user");
                    }

                    @Override
                    public boolean isEnabled() {
                        return !(typesCharacter(EventQueue.getCurrentEvent()) && isEditingText());
                    }
                });
            }
        });
        return new ActionResult() {
            @Override
            public void deactivate() {
                runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        if (component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key) == actionKey) {
                            component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(key);
                        }
                        component.getActionMap().remove(actionKey);
                    }
                });
            }
        };
    }

    private static boolean typesCharacter(AWTEvent event) {
        if (!(event instanceof KeyEvent)) {
            return false;
        }
        KeyEvent key = (KeyEvent) event;
        int commands = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK;
        return key.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(key.getKeyChar())
            && (key.getModifiersEx() & commands) == 0;
    }

    private static boolean isEditingText() {
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focus instanceof JTable) {
            focus = ((JTable) focus).getEditorComponent();
        }
        return focus instanceof JTextComponent && ((JTextComponent) focus).isEditable();
    }

    /**
     * Fixes the preferred, minimum and maximum size of the component; a null width or height leaves the size
     * to the component.
     */
    public static void applySize(final JComponent component, final Integer width, final Integer height) {
        runOnEdt(new Runnable() {
            @Override
            public void run() {
                Dimension size = width != null && height != null ? new Dimension(width, height) : null;
                component.setPreferredSize(size);
                component.setMinimumSize(size);
                component.setMaximumSize(size);
                component.revalidate();
            }
        });
    }

    /**
     * Resizes the component and lays out its parent again.
     */
    public static void resize(final JComponent component, final int width, final int height) {
        applySize(component, width, height);
    }

    /**
     * Enables or disables the component.
     */
    public static void applyState(final JComponent component, final boolean enabled) {
        runOnEdt(new Runnable() {
            @Override
            public void run() {
                if (component.isEnabled() != enabled) {
                    component.setEnabled(enabled);
                }
            }
        });
    }
}
