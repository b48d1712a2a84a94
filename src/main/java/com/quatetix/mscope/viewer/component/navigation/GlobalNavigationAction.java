package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionSet;
import viewer.display.ParameterModel;
import viewer.display.SimpleActionContext;
import viewer.display.StateCondition;

import com.quatetix.mscope.common.Destroyable;

/**
 * The viewer-wide navigation actions.
 */
public enum GlobalNavigationAction
{
    TOGGLE_MICROSCOPE_MODE;

    /** Switches the microscope mode on or off. */
    public static final ActionContext<GlobalNavigationAction> MICROSCOPE_MODE_ACTION =
        new SimpleActionContext<GlobalNavigationAction>(TOGGLE_MICROSCOPE_MODE);

    /**
     * @param model the viewer-wide navigation model
     * @return the actions working on that model
     */
    @SuppressWarnings("unchecked")
    public static ActionSet<GlobalNavigationAction> createActions(ParameterModel<GlobalNavigationParameter> model)
    {
        final ActionBase<GlobalNavigationAction> microscopeMode = new ActionBase<GlobalNavigationAction>(
            MICROSCOPE_MODE_ACTION,
            new StateCondition<GlobalNavigationParameter>(GlobalNavigationParameter.INVERT_DIRECTION, model));
        return new ActionSet<GlobalNavigationAction>(microscopeMode, microscopeMode);
    }
}
