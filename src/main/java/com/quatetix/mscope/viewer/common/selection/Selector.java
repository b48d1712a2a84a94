/*
 * Wires a rectangle selection tool into a page and returns one handle, disp, that holds everything
 * attached. buildSelection creates the selection actions, adds the tool's overlay, optionally adds
 * its mouse listener and key bindings, and listens for the finished state to pass the bounds to
 * the caller's handler. Two entry points choose the toggles. startSelection keeps the tool in
 * place across selections, while startSelectionWithModifier removes it after the first finished
 * selection. Sentinel stubs, compared by identity, mark the features a caller does not want.
 */
package com.quatetix.mscope.viewer.common.selection;

import viewer.display.ActionSet;
import viewer.display.AnnotationTool3;
import viewer.display.ChangeListener4;
import viewer.display.ConstantValue;
import viewer.display.Page;
import viewer.display.ObservableValue;
import viewer.display.RectangleSelectionTool;
import viewer.display.ValueHandler;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.commonviewer.common.view.KeyBinder;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class Selector
{
    /**
     * Flags chosen by the two public entry points to switch parts of buildSelection on or off.
     */
    enum AbortToggle     { WITH_ABORT, WITHOUT_ABORT }
    enum SelectAllToggle { WITH_SELECT_ALL, WITHOUT_SELECT_ALL }
    enum PersistenceToggle { PERSISTENT, NOT_PERSISTENT }
    enum MouseListenerToggle { WITH_MOUSE_LISTENER, WITHOUT_MOUSE_LISTENER }


    /**
     * Escape aborts and Ctrl+A selects the whole painted view; each is bound only when its
     * matching toggle is on.
     */
    public static final KeyStroke abortKey        = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    public static final KeyStroke selectAllKey    = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK);


    /**
     * Persistent selection with no mouse listener or key bindings; the caller's
     * additionalStyleActions receives the action set so it can attach its own triggers.
     */
    public static ActionResult startSelection(final ActionGroup<Bounds> handler,
                                                    final ObservableValue<Boolean> enabled,
                                                    ValueHandler<ActionSet<SelectionAction>> additionalStyleActions,
                                                    final Page display)
    {
        return buildSelection(new RectangleSelectionTool(), handler, enabled, display,
                KeyBinder.NONE, noOpListener, additionalStyleActions,
                AbortToggle.WITHOUT_ABORT, SelectAllToggle.WITHOUT_SELECT_ALL,
                PersistenceToggle.PERSISTENT, MouseListenerToggle.WITHOUT_MOUSE_LISTENER);
    }

    /**
     * One-shot selection: the tool reacts to button 1 with the given modifiers, is always enabled,
     * and binds Escape and Ctrl+A on viewer. Everything attached is destroyed after the first
     * finished selection.
     */
    public static ActionResult startSelectionWithModifier(final ActionGroup<Bounds> handler,
                                                               final ModifierSet.Modifier mod,
                                                               final ChangeListener4<ObservableSelection, Bounds> selectionListener,
                                                               final Page display,
                                                               final KeyBinder viewer,
                                                               SelectionModifier... extra)
    {
        return buildSelection(new RectangleSelectionTool(ImageDisplayMouseListener.Button.BUTTON1, mod, extra), handler,
                alwaysEnabled, display,
                viewer, selectionListener, noOpActionFactory,
                AbortToggle.WITH_ABORT, SelectAllToggle.WITH_SELECT_ALL,
                PersistenceToggle.NOT_PERSISTENT, MouseListenerToggle.WITH_MOUSE_LISTENER);
    }


    private static ActionResult buildSelection(final SelectionTool selector,
                                               final ActionGroup<Bounds> externalEventHandler,
                                               final ObservableValue<Boolean> enabled,
                                               final Page display,
                                               final KeyBinder viewer,
                                               final ChangeListener4<ObservableSelection, Bounds> selectionListener,
                                               final ValueHandler<ActionSet<SelectionAction>> additionalStyleActions,
                                               final AbortToggle abortToggle,
                                               final SelectAllToggle selectAllToggle,
                                               final PersistenceToggle persistenceToggle,
                                               final MouseListenerToggle mouseListenerToggle)
    {
        final ButtonFactory disp = new ButtonFactory();

        disp.track(selector);

        EditableSelection layer = selector.getSelection();

        // Actions are built on the tool's own selection and on the page's image position, which
        // select-all reads.
        ActionSet<SelectionAction> styledActionHandler = disp.track(SelectionAction.createHandler(layer, display.getImagePositionProvider(), enabled));

        disp.track(display.addOverlay(selector.getPainter()));

        if (mouseListenerToggle == MouseListenerToggle.WITH_MOUSE_LISTENER)
        {
            disp.track(display.addImageMouseListener(selector.createMouseListener(styledActionHandler)));
        }

        // Identity check against the sentinel: only a real listener is added to the layer, and it
        // is added directly, not through disp.
        if (selectionListener != noOpListener)
        {
            layer.addListener(selectionListener);
        }

        final EditableSelection fLayer = layer;
        fLayer.addListener(new ChangeListener4<ObservableSelection, Bounds>()
        {
            @Override
            public void changed(ObservableSelection imageSource, Bounds e)
            {
                if (fLayer.isFinished())
                {
                    // The bounds are read before reset so that the handler receives the finished
                    // selection rather than the reset one.
                    Bounds selection = fLayer.currentSelection();
                    fLayer.reset();

                    // For a one-shot selection, disp.destroy() is called on everything registered
                    // here. The listener also removes itself, since it was added to the layer
                    // directly and not through disp.
                    if (persistenceToggle == PersistenceToggle.NOT_PERSISTENT)
                    {
                        disp.destroy();
                        fLayer.removeListener(this);
                    }

                    // enabled is checked when the selection finishes: if it is false then, the
                    // bounds are dropped, though the layer has still been reset.
                    if (enabled.getValue())
                    {
                        externalEventHandler.perform(selection, "user");
                    }
                }
            }
        });

        if (abortToggle == AbortToggle.WITH_ABORT)
        {
            disp.track(viewer.bindKeyAction(Selector.abortKey, styledActionHandler.getAction(SelectionAction.abortSelection)));
        }

        if (selectAllToggle == SelectAllToggle.WITH_SELECT_ALL)
        {
            disp.track(viewer.bindKeyAction(Selector.selectAllKey, styledActionHandler.getAction(SelectionAction.selectAll)));
        }

        // The caller's extra triggers receive the full action set, and what they return is tracked
        // by disp.
        if (additionalStyleActions != noOpActionFactory)
        {
            disp.track(additionalStyleActions.handle(styledActionHandler));
        }

        // The same object is both a layer listener and a page tool, so the tool's active state
        // follows whether a selection is ongoing.
        SelectorListener autoWidgetListener = disp.track(new SelectorListener());
        layer.addListener(autoWidgetListener);
        disp.track(display.addTool(autoWidgetListener));

        if (mouseListenerToggle == MouseListenerToggle.WITH_MOUSE_LISTENER)
        {
            // Mouse priority is set only when there is a mouse listener. A priority of -1 from the
            // tool means none is set, and the tracked result restores -1 on deactivate.
            display.resetMouseHandling();
            int priority = selector.getPriority();
            if (priority != -1)
            {
                display.setMousePriority(priority);
                disp.track(new ActionResult()
                {
                    @Override
                    public void deactivate()
                    {
                        display.setMousePriority(-1);
                    }
                });
            }
        }

        return disp;
    }

    // Stubs.
    private static final ObservableValue<Boolean> alwaysEnabled = new ConstantValue<>(true);
    /**
     * Sentinel compared by identity in buildSelection; passing it skips adding a listener.
     */
    private static final ChangeListener4<ObservableSelection, Bounds> noOpListener = new ChangeListener4<ObservableSelection, Bounds>()
    {
        @Override
        public void changed(ObservableSelection p, Bounds i)
        {
            // no op.
        }
    };
    /**
     * Sentinel compared by identity; passing it skips attaching extra triggers.
     */
    private static final ValueHandler<ActionSet<SelectionAction>>
            noOpActionFactory = new ValueHandler<ActionSet<SelectionAction>>()
    {
        @Override
        public ActionResult handle(ActionSet<SelectionAction> input)
        {
            return ActionResult.NONE;
        }
    };

    /**
     * Page tool named selector that is marked active while a selection is ongoing and inactive
     * otherwise.
     */
    private final static class SelectorListener extends AnnotationTool3
            implements ChangeListener4<ObservableSelection, Bounds>
    {
        @Override
        public String getName()
        {
            return "selector";
        }

        @Override
        public void changed(ObservableSelection imageSource, Bounds e)
        {
            this.setActive(imageSource.isOngoing());
        }
    }
}
