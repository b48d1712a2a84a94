package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterUpdater;

import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

/**
 * Measures again from the start of the tape: the end goes back to the start and the length to zero, so that the
 * next drag measures a new distance from the same point.
 */
public class TapeStartExecution extends ParameterUpdater<MediaMeasurementParameter>
{
    public TapeStartExecution(ParameterModel<MediaMeasurementParameter> measurements)
    {
        super(measurements);
    }

    @Override
    public void update(ParameterEditor<MediaMeasurementParameter> editor)
    {
        editor.set(MediaMeasurementParameter.TAPE_END, editor.get(MediaMeasurementParameter.TAPE_START));
        editor.set(MediaMeasurementParameter.TAPE_LENGTH, 0.0);
    }
}
