package com.quatetix.mscope.viewer.component.navigation.synced;

import viewer.display.ActionContext;
import viewer.display.SimpleActionContext;

/**
 * The actions of synchronised navigation.
 */
public enum SynchronizationAction
{
    SYNC,
    SYNC_ONCE;

    /** Switches the synchronised navigation of the displays on or off. */
    public static final ActionContext<SynchronizationAction> SYNC_ACTION =
        new SimpleActionContext<SynchronizationAction>(SYNC);

    /** Aligns all displays once on the active one. */
    public static final ActionContext<SynchronizationAction> SYNC_ONCE_ACTION =
        new SimpleActionContext<SynchronizationAction>(SYNC_ONCE);
}
