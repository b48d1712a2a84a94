package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ValueListener;
import viewer.display.Cell;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 * The tape field of the toolbar: the length of the current tape in micrometres, in the number format of the
 * active viewer window; empty while there is no tape.
 */
public class TapeParameter extends JLabel implements Destroyable
{
    private final ParameterModel<MediaMeasurementParameter> model;
    private final ObservableValue<Cell> window;

    private ParameterListener<MediaMeasurementParameter> tapeListener = new ParameterListener<MediaMeasurementParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<MediaMeasurementParameter> source,
                                     ParameterChange<MediaMeasurementParameter> change)
        {
            if (change.contains(MediaMeasurementParameter.TAPE_START, MediaMeasurementParameter.TAPE_END,
                MediaMeasurementParameter.TAPE_LENGTH))
            {
                refresh();
            }
        }
    };

    private ValueListener<Cell> windowListener = new ValueListener<Cell>()
    {
        @Override
        public void valueChanged(ObservableValue<Cell> source, Cell newValue)
        {
            refresh();
        }
    };

    /**
     * @param model the measurement model of the media shown
     * @param window the active viewer window, whose viewer gives the number format
     */
    public TapeParameter(ParameterModel<MediaMeasurementParameter> model, ObservableValue<Cell> window)
    {
        this.model = model;
        this.window = window;
        model.addListener(tapeListener);
        window.addListener(windowListener);
        refresh();
    }

    /**
     * @return the text shown for the current tape
     */
    String describe()
    {
        if (!TapeView.isDefined(model.get(MediaMeasurementParameter.TAPE_START))
            || !TapeView.isDefined(model.get(MediaMeasurementParameter.TAPE_END)))
        {
            return "";
        }
        NumberFormat format = window.getValue().getViewer().getNumberFormat();
        return format.format(model.get(MediaMeasurementParameter.TAPE_LENGTH)) + " \u00b5m";
    }

    private void refresh()
    {
        final String text = describe();
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                setText(text);
            }
        });
    }

    @Override
    public void destroy()
    {
        model.removeListener(tapeListener);
        window.removeListener(windowListener);
        tapeListener = null;
        windowListener = null;
    }
}
