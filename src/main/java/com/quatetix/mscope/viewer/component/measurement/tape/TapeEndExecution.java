package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterUpdater;

import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

/**
 * Removes the tape: both ends undefined, length zero. A new tape can then be started.
 */
public class TapeEndExecution extends ParameterUpdater<MediaMeasurementParameter>
{
    public TapeEndExecution(ParameterModel<MediaMeasurementParameter> measurements)
    {
        super(measurements);
    }

    @Override
    public void update(ParameterEditor<MediaMeasurementParameter> editor)
    {
        editor.reset(MediaMeasurementParameter.TAPE_START);
        editor.reset(MediaMeasurementParameter.TAPE_END);
        editor.reset(MediaMeasurementParameter.TAPE_LENGTH);
    }
}
