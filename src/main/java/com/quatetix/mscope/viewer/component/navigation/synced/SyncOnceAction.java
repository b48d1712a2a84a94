package com.quatetix.mscope.viewer.component.navigation.synced;

import viewer.display.Action2;
import viewer.display.ActionModifier;

import com.quatetix.mscope.common.Destroyable;

/**
 * The "synconce" button: moves every display to the magnification, centre and rotation of the active one, once.
 */
class SyncOnceAction implements Action2, Destroyable
{
    private SyncController controller;
    private final ActionModifier modifier;

    SyncOnceAction(SyncController controller, ActionModifier modifier)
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
            current.alignAll();
        }
    }

    @Override
    public boolean isEnabled(String source)
    {
        SyncController current = controller;
        return current != null && current.hasMultipleItems()
            && !modifier.allows(SynchronizationAction.SYNC_ONCE_ACTION, source);
    }

    @Override
    public void destroy()
    {
        controller = null;
    }
}
