package com.quatetix.mscope.viewer.component.navigation.zoom;

import viewer.display.ActionSet;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.tool.NavigationToolView;

import javax.swing.JComponent;

/**
 * The zoom part of the navigation tool of a viewer: a vertical zoom slider with the magnification field, and
 * the zoom in / zoom out buttons.
 */
public class ZoomNavigation implements ZoomControl, Destroyable
{
    private final ActionSet<NavigationAction> actions;
    private final ValueSource2<Boolean> enabled;
    private final ZoomControlTool tool;

    /**
     * @param navigation the navigation state of the active display
     * @param slides the slide of the active display
     * @param actions the navigation actions of the active display
     * @param enabled whether the viewer takes input
     */
    public ZoomNavigation(ParameterModel<NavigationParameter> navigation,
                          ObservableValue<DisplayedSlideDescription> slides,
                          ActionSet<NavigationAction> actions,
                          ValueSource2<Boolean> enabled)
    {
        this.actions = actions;
        this.enabled = enabled;
        this.tool = new ZoomControlTool(navigation, slides, actions, true);
    }

    @Override
    public JComponent getModel()
    {
        return tool;
    }

    @Override
    public ActionResult attach(NavigationToolView view)
    {
        EdtExecutor.applyState(tool, Boolean.TRUE.equals(enabled.getValue()));
        return new ActionResult.CompositeSubscription(
            view.createButton("zoomin", actions.getAction(NavigationAction.ZOOM_IN_ACTION), 500, 150),
            view.createButton("zoomout", actions.getAction(NavigationAction.ZOOM_OUT_ACTION), 500, 150));
    }

    @Override
    public void destroy()
    {
        tool.destroy();
    }
}
