package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;

/**
 * The actions of the media stack of a display: step through the stack, or go to a frame.
 */
public enum MediaStackAction {
    FIRST, PREVIOUS, NEXT, LAST, FRAME;

    /** Shows the first media of the stack. */
    public static final ActionContext<MediaStackAction> FIRST_ACTION = new SimpleActionContext<MediaStackAction>(FIRST);

    /** Shows the media before the current one. */
    public static final ActionContext<MediaStackAction> PREVIOUS_ACTION =
        new SimpleActionContext<MediaStackAction>(PREVIOUS);

    /** Shows the media after the current one. */
    public static final ActionContext<MediaStackAction> NEXT_ACTION = new SimpleActionContext<MediaStackAction>(NEXT);

    /** Shows the last media of the stack. */
    public static final ActionContext<MediaStackAction> LAST_ACTION = new SimpleActionContext<MediaStackAction>(LAST);

    /** Shows the media of a frame index. */
    public static final GenericActionContext<Integer, MediaStackAction> GO_TO_FRAME =
        new EnumGenericContext<Integer, MediaStackAction>(FRAME);

    /** The actions of a display's stack. */
    @SuppressWarnings("unchecked")
    public static final ActionSet<MediaStackAction> ACTIONS = new ActionSet<MediaStackAction>(Destroyable.NONE,
        new ActionEntry<MediaStackAction>(FIRST_ACTION),
        new ActionEntry<MediaStackAction>(PREVIOUS_ACTION),
        new ActionEntry<MediaStackAction>(NEXT_ACTION),
        new ActionEntry<MediaStackAction>(LAST_ACTION),
        new ActionEntry<MediaStackAction>(GO_TO_FRAME));
}
