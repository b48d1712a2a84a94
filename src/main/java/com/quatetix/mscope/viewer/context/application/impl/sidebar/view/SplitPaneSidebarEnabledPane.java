/*
 * Hosts a sidebar beside a main component in a horizontal split pane and keeps the sidebar's width
 * from one layout to the next. refreshSidebarLayout puts the sidebar on the side that getSide()
 * selects, and setSidebarComponent puts the main component on the other side. On each layout,
 * doLayout either opens the divider so the sidebar gets the larger of its preferred width and its
 * last width, or closes the divider at the sidebar's edge. The overridden setDividerLocation
 * records that last width only while the sidebar model is active, so hiding the sidebar keeps it.
 */
package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import viewer.display.ItemGroup;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class SplitPaneSidebarEnabledPane extends JSplitPane implements Destroyable
{
    private final ItemGroup                                                   sidebarModel;
    private final SidebarContent                                              sidebar;
    /**
     * Sidebar width in pixels at the last divider move made while the sidebar was active; it is 0
     * until then, so the first visible layout uses the preferred width.
     */
    private int                                                               lastSidebarWidth = 0;

    public SplitPaneSidebarEnabledPane(SidebarContent sidebar, ItemGroup sidebarModel)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        this.sidebar = sidebar;
        this.sidebarModel = sidebarModel;
        // the arrow keys pan the image inside: the split pane does not move its divider with them
        SwingUtilities.replaceUIInputMap(this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
    }

    @Override
    public void destroy()
    {
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                removeAll();
            }
        });

    }

    public void refreshSidebarLayout()
    {
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                // side 2: the sidebar is the left component
                if (sidebar.getSide() == 2)
                {
                    setLeftComponent(sidebar.getComponent());
                    // Weight 0 gives all extra width from a resize to the right component, so a
                    // left sidebar keeps its width; weight 1 below does the same for a right
                    // sidebar.
                    setResizeWeight(0D);
                }
                else
                {
                    setRightComponent(sidebar.getComponent());
                    setResizeWeight(1D);
                }
                setDividerSize(sidebarModel.isActive() ? 3 : 0);
                setOpaque(true);

                for (MouseListener ml : getMouseListeners())
                {
                    removeMouseListener(ml);
                }
            }
        });
    }

    public void setSidebarComponent(Component component)
    {
        // The given component goes on the side opposite the sidebar.
        if (sidebar.getSide() == 2)
        {
            setRightComponent(component);
        }
        else
        {
            setLeftComponent(component);
        }
    }

    @Override
    public void doLayout()
    {
        if (sidebarModel.isActive())
        {
            layoutWithSidebarVisible((int) sidebar.getComponent().getPreferredSize().getWidth());
        }
        else
        {
            layoutWithSidebarHidden((int) sidebar.getComponent().getPreferredSize().getWidth());
        }
        super.doLayout();
    }

    private void layoutWithSidebarVisible(int prefWidth)
    {
        setDividerSize(3);
        if (sidebar.getSide() == 2)
        {
            setDividerLocation(Math.max(prefWidth, lastSidebarWidth));
        }
        else
        {
            // For a right sidebar the divider is placed so the sidebar gets max(prefWidth,
            // lastSidebarWidth): with width 1000, prefWidth 300 and lastSidebarWidth 350, min(696,
            // 646) = 646, which leaves 1000 - 646 - 3 - 1 = 350 for the sidebar.
            setDividerLocation(Math.min(getWidth() - prefWidth - getDividerSize() - 1, getWidth() - lastSidebarWidth - getDividerSize() - 1));
        }
    }

    private void layoutWithSidebarHidden(int prefWidth)
    {
        setDividerSize(0);
        if (sidebar.getSide() == 2)
        {
            setDividerLocation(0);
        }
        else
        {
            // The divider size is already 0 here, so the divider goes to the right edge and the
            // sidebar gets no width.
            setDividerLocation(getWidth() - getDividerSize());
        }
    }

    @Override
    public void setDividerLocation(int location)
    {
        if (getDividerLocation() != location)
        {
            if (sidebarModel.isActive())
            {
                // This is the inverse of the right-side formula in layoutWithSidebarVisible, so a
                // width that is stored here comes back the same. The guard above skips calls that
                // repeat the current location.
                lastSidebarWidth = (sidebar.getSide() == 2) ? location : getWidth() - location - getDividerSize() - 1;
            }
            super.setDividerLocation(location);
        }
    }
}
