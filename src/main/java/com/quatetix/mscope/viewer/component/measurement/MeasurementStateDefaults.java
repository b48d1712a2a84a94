package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;

/**
 * The measurement state of a new image display: the scale bar is shown with its length label, the grid is not.
 */
public class MeasurementStateDefaults implements ParameterTransaction<MeasurementStateParameter>
{
    @Override
    public void apply(ParameterEditor<MeasurementStateParameter> editor)
    {
        editor.set(MeasurementStateParameter.SCALE_VISIBLE, Boolean.TRUE);
        editor.set(MeasurementStateParameter.LABEL_ENABLED, Boolean.TRUE);
    }
}
