package com.quatetix.mscope.viewer.component.measurement.grid;

import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterUpdater;

import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

/**
 * Switches the grid of a media display to its other appearance: the standard grid with rulers, or the England
 * Finder grid of lettered and numbered one-millimetre cells.
 */
public class GridAppearanceActionExecution extends ParameterUpdater<MediaMeasurementParameter>
{
    /** How the grid is drawn. */
    public enum GridAppearance
    {
        /** Square grid lines at the grid spacing, with rulers. */
        STANDARD,
        /** The England Finder grid. */
        ENGLAND
    }

    public GridAppearanceActionExecution(ParameterModel<MediaMeasurementParameter> measurements)
    {
        super(measurements);
    }

    @Override
    public void update(ParameterEditor<MediaMeasurementParameter> editor)
    {
        GridAppearance current = editor.get(MediaMeasurementParameter.GRID_APPEARANCE);
        editor.set(MediaMeasurementParameter.GRID_APPEARANCE,
            current == GridAppearance.ENGLAND ? GridAppearance.STANDARD : GridAppearance.ENGLAND);
    }
}
