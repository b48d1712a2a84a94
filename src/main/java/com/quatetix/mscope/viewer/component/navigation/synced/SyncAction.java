package com.quatetix.mscope.viewer.component.navigation.synced;

import viewer.display.Action2;
import viewer.display.ActionModifier;

import com.quatetix.mscope.common.Destroyable;

/**
 * The "sync" toggle: switches the synchronised navigation on or off. It can be switched on only while the
 * layout has several displays (the modifier then no longer allows single-display work), and off at any time.
 */
class SyncAction implements Action2, Destroyable
{
    private SyncController controller;
    private final ActionModifier modifier;

    SyncAction(SyncController controller, ActionModifier modifier)
    {
        this.controller = controller;
        this.modifier = modifier;
    }

    @Override
    public void run()
    {
        SyncController current = controller;
        if (current != null)
        {
            current.setSyncActive(!current.isSyncActive());
        }
    }

    @Override
    public boolean isEnabled(String source)
    {
        SyncController current = controller;
        return current != null
            && (current.isSyncActive() || !modifier.allows(SynchronizationAction.SYNC_ACTION, source));
    }

    @Override
    public void destroy()
    {
        controller = null;
    }
}
