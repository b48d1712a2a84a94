/*
 * Wraps an ItemRegistry and a SidebarView as LifecycleCallbacks. createView adds an item to the
 * registry and its component to the view, handleMessage selects a key, and run and isEnabled set
 * and read the registry's active flag.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.Choice;
import viewer.display.ItemRegistry;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.lifecycle.LifecycleCallbacks;

/**
 * Manages a sidebar.
 */
class SidebarControlImpl implements LifecycleCallbacks
{
    private ItemRegistry sidebar;
    private com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarView sidebarView;

    SidebarControlImpl(ItemRegistry sidebar, com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarView sidebarView) {
        this.sidebar = sidebar;
        this.sidebarView = sidebarView;
    }

    @Override
    public ActionResult createView(final Choice item, com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent component)
    {
        // sidebarView is assigned only in the constructor, so this throws only when a null view
        // was passed in.
        if (sidebarView == null) {
            throw new RuntimeException("Sidebar has not been set yet.");
        }

        // Both registrations run at once, registry first, and their two results are wrapped in one
        // composite result for the caller.
        return new ActionResult.CompositeSubscription(
                sidebar.addItem(item),
                sidebarView.addComponent(item.getKey(), component)
        );
    }

    @Override
    public void handleMessage(String key) {
        sidebar.setSelectedKey(key);
    }

    @Override
    public boolean isEnabled()
    {
        return sidebar.isActive();
    }

    @Override
    public void run()
    {
        sidebar.setActive(true);
    }
}
