/*
 * Names the two trace mask commands, showing or hiding the trace and clearing its recorded area,
 * and wires them into action groups. The static actionGroup holds plain entries for both.
 * buildActionGroup ties the same two to a view's live parameters. Callers look actions up in
 * either group through the shared ActionContext constants.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.common.Destroyable;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionGroup;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.ConstantAction;
import viewer.display.ParameterCondition;
import viewer.display.ParameterReset;
import viewer.display.StateCondition;
import viewer.display.StateSource;

enum ThumbnailTraceAction {
    TOGGLE_VISIBLE, RESET_HISTORY;

    public static final ActionContext<ThumbnailTraceAction> toggleVisibleAction = new ConstantAction<ThumbnailTraceAction>(
            TOGGLE_VISIBLE);
    public static final ActionContext<ThumbnailTraceAction> resetHistoryAction = new ConstantAction<ThumbnailTraceAction>(
            RESET_HISTORY);

    static final ActionSet<ThumbnailTraceAction> actionGroup = new ActionGroup<ThumbnailTraceAction>(
            Destroyable.NONE,
            new ActionEntry<ThumbnailTraceAction>(toggleVisibleAction),
            new ActionEntry<ThumbnailTraceAction>(resetHistoryAction));

    /**
     * Builds a new group on each call. Toggle is bound to the traceVisible state, and reset is
     * both guarded by and resets the traceArea parameter. The caller owns the result and must
     * destroy it, as the slide view's action does in onDestroy.
     */
    static ActionGroup<ThumbnailTraceAction> buildActionGroup(
            StateSource<ThumbnailTraceParameter> traceSource,
            StateSource<ThumbnailTraceStateParameter> stateSource) {
        return new ActionGroup<ThumbnailTraceAction>(
                Destroyable.NONE,
                new ActionBase<ThumbnailTraceAction>(
                        toggleVisibleAction,
                        new StateCondition(
                                ThumbnailTraceStateParameter.traceVisible,
                                stateSource)),
                new ActionBase<ThumbnailTraceAction>(
                        resetHistoryAction,
                        new ParameterCondition(
                                traceSource,
                                ThumbnailTraceParameter.traceArea),
                        new ParameterReset(
                                traceSource,
                                ThumbnailTraceParameter.traceArea)));
    }
}
