package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * The measurement parameters of one image display: whether the grid and the scale bar are shown, and whether
 * the scale bar carries its length label.
 */
public enum MeasurementStateParameter
{
    GRID,
    SCALE,
    SCALE_LABEL;

    /** The grid over the image is shown. */
    public static final ParameterKeys.Entry<Boolean, MeasurementStateParameter> GRID_VISIBLE =
        new DefaultParameterKeys.Entry<Boolean, MeasurementStateParameter>(GRID, Boolean.FALSE);

    /** The scale bar is shown. */
    public static final ParameterKeys.Entry<Boolean, MeasurementStateParameter> SCALE_VISIBLE =
        new DefaultParameterKeys.Entry<Boolean, MeasurementStateParameter>(SCALE, Boolean.FALSE);

    /** The scale bar shows its length as text. */
    public static final ParameterKeys.Entry<Boolean, MeasurementStateParameter> LABEL_ENABLED =
        new DefaultParameterKeys.Entry<Boolean, MeasurementStateParameter>(SCALE_LABEL, Boolean.FALSE);

    /** All the parameters. */
    public static final ParameterSet<MeasurementStateParameter> DEFAULT =
        new ParameterSetImpl<MeasurementStateParameter>(GRID_VISIBLE, SCALE_VISIBLE, LABEL_ENABLED);
}
