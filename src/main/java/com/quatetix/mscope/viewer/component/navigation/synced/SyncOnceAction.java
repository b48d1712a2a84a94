package com.quatetix.mscope.viewer.component.navigation.synced;

import viewer.display.Action2;
import viewer.display.ActionModifier;
import viewer.display.ChangeListener3;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The "synconce" button: moves every display to the magnification, centre and rotation of the active one, once.
 * Its button is told when the controller changes (displays registered, layout changed), as it may become enabled.
 */
class SyncOnceAction implements Action2, ActionState, Destroyable, ChangeListener3<SyncController>
{
    private SyncController controller;
    private final ActionModifier modifier;
    private final List<ChangeListener3<ActionState>> listeners = new CopyOnWriteArrayList<ChangeListener3<ActionState>>();

    SyncOnceAction(SyncController controller, ActionModifier modifier)
    {
        this.controller = controller;
        this.modifier = modifier;
        controller.addListener(this);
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
    public void onChange(SyncController source)
    {
        for (ChangeListener3<ActionState> listener : listeners)
        {
            listener.onChange(this);
        }
    }

    @Override
    public void addListener(ChangeListener3<ActionState> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<ActionState> listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void destroy()
    {
        SyncController current = controller;
        if (current != null)
        {
            current.removeListener(this);
        }
        listeners.clear();
        controller = null;
    }
}
