package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * The navigation parameters of the whole viewer.
 */
public enum GlobalNavigationParameter
{
    MICROSCOPE_MODE;

    /**
     * Microscope mode: panning moves the slide like a microscope stage, so keys and drags move the view the
     * opposite way.
     */
    public static final ParameterKeys.Entry<Boolean, GlobalNavigationParameter> INVERT_DIRECTION =
        new DefaultParameterKeys.Entry<Boolean, GlobalNavigationParameter>(MICROSCOPE_MODE, Boolean.FALSE);

    /** All the parameters. */
    public static final ParameterSet<GlobalNavigationParameter> PARAMETERS =
        new ParameterSetImpl<GlobalNavigationParameter>(INVERT_DIRECTION);
}
