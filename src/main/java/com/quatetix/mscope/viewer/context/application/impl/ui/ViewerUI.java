/*
 * Builds the viewer's window content: a toolbar on top, a left sidebar, a status bar at the
 * bottom, and a centre area where a split-pane holder places a grid of viewport components beside
 * the right sidebar. The constructor creates the widgets and registers the disposable ones with a
 * ButtonFactory. It then lays everything out on the event dispatch thread and subscribes to the
 * viewer parameter model. Whenever a change includes the viewport grid key, the grid panel is
 * rebuilt from the current cell grid. Toolbar and status-bar requests are forwarded to those
 * components, and destroy undoes the layout and subscription before releasing tracked objects and
 * the base window.
 */
package com.quatetix.mscope.viewer.context.application.impl.ui;

import viewer.display.ItemGroup;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.Pair;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.util.CollectionUtils;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBar;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowContainingComponent;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowPosition;
import com.quatetix.mscope.viewer.context.application.impl.ViewerParameter;
import com.quatetix.mscope.viewer.context.application.impl.DetailedCellGrid;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.AbstractSidebar;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarImpl;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarView;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SplitPaneSidebarHolder;
import com.quatetix.mscope.viewer.context.application.impl.status.StatusBarImpl;
import com.quatetix.mscope.viewer.context.application.impl.status.StatusElement;
import com.quatetix.mscope.viewer.context.application.impl.status.StatusElementPosition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ViewerUI extends WindowContainingComponent implements ToolBarListener
{
    /**
     * Each track call returns a value of the tracked type, so creation and registration fit in one
     * expression; destroy later releases everything registered here.
     */
    private final ButtonFactory               disposables      = new ButtonFactory();

    private final ParameterModel<ViewerParameter> viewerModel;

    private final ItemGroup                     sidebarModelRight;

    private final StatusBarImpl                     statusBar;
    private final ToolBar                     toolBar;
    private final SimpleSidebar               sidebarLeft;
    private final AbstractSidebar sidebarRight;
    /**
     * These two panels are assigned only inside buildLayout on the event dispatch thread, so they
     * cannot be final; refreshViewports and destroy rely on them having been set.
     */
    private JPanel jPanelContent;
    private JPanel                            viewportPanel;

    public ViewerUI(ParameterModel<ViewerParameter> viewerModel, ItemGroup sidebarModelLeft, ItemGroup sidebarModelRight,
                    String imageNameContextKey)
    {
        // Passes the base class four window names, each paired with the WindowPosition it is
        // anchored to, for example "magnifier" at SW.
        super(CollectionUtils.<Pair<String, WindowPosition>>asList(new Pair("navigationTool", WindowPosition.SE), new Pair("magnifier", WindowPosition.SW), new Pair("help", WindowPosition.C), new Pair("stack", WindowPosition.S)));

        this.viewerModel = viewerModel;
        this.sidebarModelRight = sidebarModelRight;

        // Toolbar buttons are sized 32 by 32 pixels.
        this.toolBar = disposables.track(new ToolBar("viewer.icon.button", new Dimension(32, 32), LookAndFeel.BASIC, imageNameContextKey));
        this.statusBar = new StatusBarImpl();
        this.sidebarLeft = disposables.track(new SimpleSidebar(sidebarModelLeft));
        this.sidebarRight = disposables.track(new SidebarImpl(sidebarModelRight, 4, Messages.get("viewer.sidebar.right.order")));

        // Layout runs last because it reads the toolbar, status bar and both sidebars assigned
        // above.
        buildLayout();
    }

    @Override
    public void destroy()
    {
        try
        {
            // Detaching the layouts and children and unsubscribing from the model happen on the
            // event dispatch thread, where Swing components may be changed.
            EdtExecutor.runOnEdt(new Runnable()
            {
                @Override
                public void run()
                {
                    setLayout(null);
                    removeAll();

                    jPanelContent.setLayout(null);
                    jPanelContent.removeAll();

                    viewerModel.removeListener(modelObserver);
                    modelObserver = null;

                }
            });
            // Releases the toolbar, both sidebars and the split-pane holder that were tracked
            // during construction and layout.
            disposables.destroy();
        }
        finally
        {
            // The finally block ensures the base window is destroyed even if the teardown above
            // throws.
            super.destroy();
        }
    }

    private void buildLayout()
    {
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                setLayout(new BorderLayout());
                jPanelContent = new JPanel(new BorderLayout());
                viewportPanel = new JPanel();

                // The holder places the viewport panel beside the right sidebar, and its
                // getComponent result is what fills the centre region.
                SplitPaneSidebarHolder sidebarHolder = disposables.track(new SplitPaneSidebarHolder(sidebarRight, sidebarModelRight));
                sidebarHolder.setComponent(viewportPanel);
                sidebarHolder.refreshLayout();

                jPanelContent.add(sidebarLeft, BorderLayout.WEST);
                jPanelContent.add(toolBar, BorderLayout.NORTH);
                jPanelContent.add(sidebarHolder.getComponent(), BorderLayout.CENTER);
                if (statusBar != null)
                {
                    jPanelContent.add(statusBar, BorderLayout.SOUTH);
                }

                setContent(jPanelContent);

                // The listener is added only after the viewport panel exists, so a change that
                // triggers refreshViewports finds the panel ready.
                viewerModel.addListener(modelObserver);

                // Fills the grid once from the model's current value, because the listener only
                // reacts to later changes.
                refreshViewports();
            }
        });
    }

    public JComponent getToolBar()
    {
        return toolBar;
    }

    /**
     * Names the group in the toolbar order (a component's name) of the buttons added from now on; null for none.
     */
    public void setToolBarGroup(String group)
    {
        toolBar.setGroup(group);
    }

    /**
     * These overrides hand each action straight to the toolbar and return the toolbar's
     * ActionResult unchanged.
     */
    @Override
    public ActionResult addAction(String iconKey, Action2 action)
    {
        return toolBar.addAction(iconKey, action);
    }

    @Override
    public ActionResult addToggleAction(String iconKey, Action2 action, ObservableValue<Boolean> selected)
    {
        return toolBar.addToggleAction(iconKey, action, selected);
    }

    @Override
    public ActionResult addRepeatingAction(String iconKey, Action2 action, int initialDelay, int interval)
    {
        return toolBar.addRepeatingAction(iconKey, action, initialDelay, interval);
    }

    public ActionResult addSizedAction(String iconKey, Action2 action, int width, int height)
    {
        return toolBar.addSizedAction(iconKey, action, width, height);
    }

    public JComponent getStatusBar()
    {
        return statusBar;
    }

    /**
     * The result comes from the status bar, which places the element according to the given
     * position.
     */
    public ActionResult addStatusElement(StatusElement element, StatusElementPosition position)
    {
        return statusBar.addElement(element, position);
    }

    public SidebarView getLeftSidebar()
    {
        return sidebarLeft;
    }

    public SidebarView getRightSidebar()
    {
        return sidebarRight;
    }


    private void refreshViewports()
    {
        // When called off the event dispatch thread, the method re-posts itself with invokeLater
        // and returns at once, so the rebuild happens asynchronously.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshViewports();
                }
            });
        }
        else
        {
            DetailedCellGrid cells = viewerModel.get(ViewerParameter.viewportGridKey);

            // Old viewport components are cleared first, so a smaller grid leaves none of them
            // behind.
            viewportPanel.removeAll();

            // Both dimensions must be positive. For a 2 by 3 grid, a GridLayout(2, 3) is set and
            // six components are added row by row, left to right. A grid with zero rows or columns
            // leaves the panel empty with no layout.
            if ((cells.getRowCount() > 0) && (cells.getColumnCount() > 0))
            {
                viewportPanel.setLayout(new GridLayout(cells.getRowCount(), cells.getColumnCount()));

                for (int r = 0; r < cells.getRowCount(); r++)
                {
                    for (int c = 0; c < cells.getColumnCount(); c++)
                    {
                        Component component = cells.getCellDetail(r, c).getViewportUI();
                        // GridLayout ignores the BorderLayout.CENTER constraint, so each
                        // component's cell is set only by the order in which it is added.
                        viewportPanel.add(component, BorderLayout.CENTER);
                    }
                }
            }
            else
            {
                viewportPanel.setLayout(null);
            }

            // Revalidating this component makes Swing recompute the layout after the children
            // change.
            revalidate();
        }
    }


    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * buildLayout registers it.
     */
    private ParameterListener<ViewerParameter> modelObserver = new ParameterListener<ViewerParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<ViewerParameter> model, ParameterChange<ViewerParameter> change)
        {
            // Changes that do not include the grid key leave the viewports untouched.
            if (change.contains(ViewerParameter.viewportGridKey))
            {
                refreshViewports();
            }
        }
    };
}
