package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.ParameterEditor;
import viewer.display.ParameterKey;
import viewer.display.ParameterTransaction;

/**
 * The measurement state of a media newly shown on an image display: no tape, the default grid spacing of the
 * scale, the standard grid.
 */
public class MediaMeasurementDefaults implements ParameterTransaction<MediaMeasurementParameter>
{
    @Override
    public void apply(ParameterEditor<MediaMeasurementParameter> editor)
    {
        for (ParameterKey<?, MediaMeasurementParameter> key : MediaMeasurementParameter.DEFAULT)
        {
            editor.reset(key);
        }
    }
}
