package com.quatetix.mscope.viewer.component.magnifier;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * The magnifier of a display: whether it is shown, and how much more it magnifies than the display.
 */
public enum MagnifierParameter {
    VISIBLE, FACTOR;

    /** Whether the magnifier is shown. */
    public static final ParameterKeys.Entry<Boolean, MagnifierParameter> VISIBLE_PARAMETER =
        new DefaultParameterKeys.Entry<Boolean, MagnifierParameter>(VISIBLE, Boolean.FALSE);

    /** How many times the magnifier magnifies the displayed image. */
    public static final ParameterKeys.Entry<Double, MagnifierParameter> FACTOR_PARAMETER =
        new DefaultParameterKeys.Entry<Double, MagnifierParameter>(FACTOR, Double.valueOf(2.0));

    /** All parameters. */
    public static final ParameterSet<MagnifierParameter> PARAMETERS =
        new ParameterSetImpl<MagnifierParameter>(VISIBLE_PARAMETER, FACTOR_PARAMETER);
}
