/*
 * Names the six selection actions and builds, per EditableSelection, an ActionSet that maps each
 * action to code acting on that selection. The start and update contexts carry a RelativeLocation,
 * and the others carry none. createHandler wraps start, extend, finish and reset calls into
 * Action2 objects. Every action gets the shared enabled modifier, and update and finish also get
 * the layer modifier. Selector binds the resulting actions to the mouse and keys.
 */
package com.quatetix.mscope.viewer.common.selection;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionFactory;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.EnabledModifier;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.EnumGenericContext;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.SimpleActionContext;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.RelativeLocation;

public enum SelectionAction
{
    START_SELECTION, UPDATE_SELECTION,
    FINISH_SELECTION,
    SELECT_ALL,
    RESET_SELECTION,
    ABORT_SELECTION;

    /**
     * Contexts whose actions receive a RelativeLocation argument, the point where the selection
     * starts or moves to.
     */
    public static final GenericActionContext<RelativeLocation, SelectionAction> startSelection = new EnumGenericContext<>(START_SELECTION);

    public static final GenericActionContext<RelativeLocation, SelectionAction> updateSelection = new EnumGenericContext<>(UPDATE_SELECTION);

    /**
     * Contexts whose actions take no argument besides the input string.
     */
    public static final ActionContext<SelectionAction> finishSelection = new SimpleActionContext<>(FINISH_SELECTION);
    public static final ActionContext<SelectionAction> selectAll = new SimpleActionContext<>(SELECT_ALL);
    public static final ActionContext<SelectionAction> resetSelection = new SimpleActionContext<>(RESET_SELECTION);
    public static final ActionContext<SelectionAction> abortSelection = new SimpleActionContext<>(ABORT_SELECTION);

    /**
     * Holds an entry for each of the six contexts, created from the contexts alone without any
     * factory, with Destroyable.NONE as owner.
     */
    static final ActionSet<SelectionAction>
            selectionEvents = new ActionSet<>
            (Destroyable.NONE,
                    new ActionEntry<>(startSelection), new ActionEntry<SelectionAction>(updateSelection),
                    new ActionEntry<>(finishSelection), new ActionEntry<>(selectAll),
                    new ActionEntry<>(resetSelection), new ActionEntry<>(abortSelection));

    /**
     * Returns a set whose actions all run against the given layer. source is read only when
     * select-all runs, and enabled is wrapped in an EnabledModifier that is attached to all six
     * actions.
     */
    static ActionSet<SelectionAction> createHandler(final EditableSelection layer, final ValueSource2<PaintedImagePosition> source, ObservableValue<Boolean> enabled)
    {
        // disp tracks both modifiers and is passed to the returned ActionSet.
        final ButtonFactory disp = new ButtonFactory();

        final ActionModifier enabledModifier = disp.track(new EnabledModifier(enabled));
        // Attached only to the update and finish actions, not to start, select-all, reset or
        // abort.
        final ActionModifier layerModifier = disp.track(new LayerModifier(layer));

        return new ActionSet<>(disp,
                new GenericActionGroup<>(
                        startSelection, new ActionFactory<RelativeLocation>()
                {
                    @Override
                    public Action2 createAction(final RelativeLocation imageLoc, String input)
                    {
                        // An undefined location, compared by identity, yields Action2.NONE, so no
                        // start is made; any other location is captured by the returned action and
                        // passed to start when it runs.
                        if (imageLoc == RelativeLocation.UNDEFINED)
                        {
                            return Action2.NONE;
                        }
                        else
                        {
                            return new Action2()
                            {
                                @Override
                                public void run() throws Exception
                                {
                                    layer.start(imageLoc);
                                }
                            };
                        }
                    }
                }, enabledModifier),
                new GenericActionGroup<>(
                        updateSelection, new ActionFactory<RelativeLocation>()
                {
                    @Override
                    public Action2 createAction(final RelativeLocation imageLoc, String input)
                    {
                        // Same guard as for start: the undefined location makes the update do
                        // nothing, and any other location extends the selection to that point.
                        if (imageLoc == RelativeLocation.UNDEFINED)
                        {
                            return Action2.NONE;
                        }
                        else
                        {
                            return new Action2()
                            {
                                @Override
                                public void run() throws Exception
                                {
                                    layer.extend(imageLoc);
                                }
                            };
                        }
                    }
                }, enabledModifier, layerModifier),

                new ActionBase<>(finishSelection, new ActionFactoryProvider()
                {
                    @Override
                    public Action2 createAction(String input)
                    {
                        return new Action2()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                // Ends the selection; in Selector, a listener then sees isFinished
                                // and hands the bounds on.
                                layer.finish();
                            }
                        };
                    }},
                        enabledModifier, layerModifier),

                new ActionBase<>(selectAll, new ActionFactoryProvider()
                {
                    @Override
                    public Action2 createAction(String input)
                    {
                        return new Action2()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                // Selects the whole painted view in one step: start at its corner,
                                // extend to its end, then finish. With a painted view from (0, 0)
                                // to (640, 480), the calls are start (0, 0), extend (640, 480),
                                // finish. The view is read when the action runs, not when the set
                                // is built.
                                Bounds bb = source.getValue().getPaintedView();
                                layer.start(bb.getLocation());
                                layer.extend(bb.getEnd());
                                layer.finish();
                            }
                        };
                    }
                }, enabledModifier),

                new ActionBase<>(resetSelection, new ActionFactoryProvider()
                {
                   @Override
                   public Action2 createAction(String input)
                   {
                       return new Action2()
                       {
                           @Override
                           public void run() throws Exception
                           {
                               // Clears the selection without calling finish.
                               layer.reset();
                           }
                       };
                   }
                }, enabledModifier),

                new ActionBase<>(abortSelection, new ActionFactoryProvider()
                {
                    @Override
                    public Action2 createAction(String input)
                    {
                        return new Action2()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                // Reset comes before finish, so listeners that react to the
                                // finished state, such as Selector's, see a selection that has
                                // already been reset.
                                layer.reset();
                                layer.finish();
                            }
                        };
                    }
                }, enabledModifier));
    }

}
