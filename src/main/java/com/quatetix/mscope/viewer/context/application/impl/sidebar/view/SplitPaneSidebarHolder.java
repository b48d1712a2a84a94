/*
 * Owns a SplitPaneSidebarEnabledPane and passes calls through to it. getComponent exposes the
 * pane, setComponent puts the main component opposite the sidebar, and refreshLayout and destroy
 * forward to the pane.
 */
package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import viewer.display.ItemGroup;

import com.quatetix.mscope.common.Destroyable;

import javax.swing.JComponent;

public class SplitPaneSidebarHolder implements Destroyable
{
    private final SplitPaneSidebarEnabledPane sidebarPane;

    public SplitPaneSidebarHolder(SidebarContent sidebar, ItemGroup sidebarModel)
    {
        sidebarPane = new SplitPaneSidebarEnabledPane(sidebar, sidebarModel);
    }

    @Override
    public void destroy()
    {
        sidebarPane.destroy();
    }

    public JComponent getComponent()
    {
        return sidebarPane;
    }

    public void setComponent(JComponent component)
    {
        sidebarPane.setSidebarComponent(component);
    }

    public void refreshLayout()
    {
        sidebarPane.refreshSidebarLayout();
    }
}
