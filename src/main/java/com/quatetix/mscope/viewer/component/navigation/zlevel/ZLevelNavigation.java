package com.quatetix.mscope.viewer.component.navigation.zlevel;

import viewer.display.ActionSet;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.View;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import javax.swing.JComponent;

/**
 * The z-level part of the navigation tool: a slider over the focal planes of the image, shown when it has more
 * than one.
 */
public class ZLevelNavigation implements View, Destroyable
{
    private final ZLevelControlViewModelImpl model;
    private final ZLevelControlTool tool;

    /**
     * @param navigation the navigation state of the active display
     * @param slides the slide of the active display
     * @param actions the navigation actions of the active display
     */
    public ZLevelNavigation(ParameterModel<NavigationParameter> navigation,
                            ObservableValue<DisplayedSlideDescription> slides,
                            ActionSet<NavigationAction> actions)
    {
        this.model = new ZLevelControlViewModelImpl(navigation, slides);
        this.tool = new ZLevelControlTool(model, actions.getAction(NavigationAction.Z_LEVEL_ACTION));
    }

    @Override
    public JComponent getComponent()
    {
        return tool;
    }

    @Override
    public void destroy()
    {
        tool.destroy();
        model.destroy();
    }
}
