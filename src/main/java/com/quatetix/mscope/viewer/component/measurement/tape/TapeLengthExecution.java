package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ParameterBinder;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

/**
 * Starts a tape at a location of the image: both ends at that location, length zero. Dragging then moves the
 * end ({@link TapeDistanceCalculator}).
 */
public class TapeLengthExecution extends ParameterBinder<RelativeLocation, MediaMeasurementParameter>
{
    public TapeLengthExecution(ParameterModel<MediaMeasurementParameter> measurements)
    {
        super(measurements);
    }

    @Override
    protected ParameterTransaction<MediaMeasurementParameter> createTransaction(final RelativeLocation location)
    {
        return new ParameterTransaction<MediaMeasurementParameter>()
        {
            @Override
            public void apply(ParameterEditor<MediaMeasurementParameter> editor)
            {
                editor.set(MediaMeasurementParameter.TAPE_START, location);
                editor.set(MediaMeasurementParameter.TAPE_END, location);
                editor.set(MediaMeasurementParameter.TAPE_LENGTH, 0.0);
            }
        };
    }
}
