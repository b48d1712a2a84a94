package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.measurement.grid.GridAppearanceActionExecution;

/**
 * The measurement parameters of one media on one image display: the grid spacing and appearance, and the tape
 * (its two ends relative to the image, and its length in micrometres).
 */
public enum MediaMeasurementParameter
{
    GRID_SPACING,
    GRID_STYLE,
    TAPE_FROM,
    TAPE_TO,
    TAPE_DISTANCE;

    /** The grid spacing in micrometres; 0 means the default spacing of the current scale. */
    public static final ParameterKeys.Entry<Double, MediaMeasurementParameter> GRID_SIZE =
        new DefaultParameterKeys.Entry<Double, MediaMeasurementParameter>(GRID_SPACING, 0.0);

    /** How the grid is drawn. */
    public static final ParameterKeys.Entry<GridAppearanceActionExecution.GridAppearance, MediaMeasurementParameter> GRID_APPEARANCE =
        new DefaultParameterKeys.Entry<GridAppearanceActionExecution.GridAppearance, MediaMeasurementParameter>(
            GRID_STYLE, GridAppearanceActionExecution.GridAppearance.STANDARD);

    /** Where the tape starts; undefined while there is no tape. */
    public static final ParameterKeys.Entry<RelativeLocation, MediaMeasurementParameter> TAPE_START =
        new DefaultParameterKeys.Entry<RelativeLocation, MediaMeasurementParameter>(TAPE_FROM, RelativeLocation.UNDEFINED);

    /** Where the tape ends; undefined while there is no tape. */
    public static final ParameterKeys.Entry<RelativeLocation, MediaMeasurementParameter> TAPE_END =
        new DefaultParameterKeys.Entry<RelativeLocation, MediaMeasurementParameter>(TAPE_TO, RelativeLocation.UNDEFINED);

    /** The length of the tape in micrometres. */
    public static final ParameterKeys.Entry<Double, MediaMeasurementParameter> TAPE_LENGTH =
        new DefaultParameterKeys.Entry<Double, MediaMeasurementParameter>(TAPE_DISTANCE, 0.0);

    /** All the parameters. */
    public static final ParameterSet<MediaMeasurementParameter> DEFAULT =
        new ParameterSetImpl<MediaMeasurementParameter>(GRID_SIZE, GRID_APPEARANCE, TAPE_START, TAPE_END, TAPE_LENGTH);
}
