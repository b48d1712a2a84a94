package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.SyncBase;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.measurement.grid.GridAppearanceActionExecution.GridAppearance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shares the measurement of a media display with the collaborators: the tape (both ends and the length) and the
 * grid (spacing and appearance). A change is published; a received state is applied to the display.
 */
public class MeasurementTaskHandler extends SyncBase
{
    /** Version of the shared encoding. */
    private static final int VERSION = 1;

    private final ParameterModel<MediaMeasurementParameter> model;

    private ParameterListener<MediaMeasurementParameter> listener = new ParameterListener<MediaMeasurementParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<MediaMeasurementParameter> source,
                                     ParameterChange<MediaMeasurementParameter> change)
        {
            publish();
        }
    };

    /**
     * @param model the measurement model of the media on the display
     */
    public MeasurementTaskHandler(ParameterModel<MediaMeasurementParameter> model)
    {
        this.model = model;
        model.addListener(listener);
    }

    @Override
    public String getFeatureName()
    {
        return "measurement";
    }

    @Override
    public byte[] toBytes()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeInt(VERSION);
            write(out, model.get(MediaMeasurementParameter.TAPE_START));
            write(out, model.get(MediaMeasurementParameter.TAPE_END));
            out.writeDouble(model.get(MediaMeasurementParameter.TAPE_LENGTH));
            out.writeDouble(model.get(MediaMeasurementParameter.GRID_SIZE));
            out.writeUTF(model.get(MediaMeasurementParameter.GRID_APPEARANCE).name());
            out.flush();
        }
        catch (IOException e)
        {
            // a byte array stream does not fail
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public void applyCollaborationMessage(byte[] msg, String userId)
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(msg));
        try
        {
            int version = in.readInt();
            if (version != VERSION)
            {
                throw new IllegalArgumentException("Unknown measurement state version " + version + " from " + userId);
            }
            final RelativeLocation start = read(in);
            final RelativeLocation end = read(in);
            final double length = in.readDouble();
            final double gridSize = in.readDouble();
            final GridAppearance appearance = GridAppearance.valueOf(in.readUTF());
            model.update(new ParameterTransaction<MediaMeasurementParameter>()
            {
                @Override
                public void apply(ParameterEditor<MediaMeasurementParameter> editor)
                {
                    editor.set(MediaMeasurementParameter.TAPE_START, start);
                    editor.set(MediaMeasurementParameter.TAPE_END, end);
                    editor.set(MediaMeasurementParameter.TAPE_LENGTH, length);
                    editor.set(MediaMeasurementParameter.GRID_SIZE, gridSize);
                    editor.set(MediaMeasurementParameter.GRID_APPEARANCE, appearance);
                }
            });
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Malformed measurement state from " + userId, e);
        }
    }

    @Override
    public void destroy()
    {
        try
        {
            model.removeListener(listener);
            listener = null;
        }
        finally
        {
            super.destroy();
        }
    }

    private static void write(DataOutputStream out, RelativeLocation location) throws IOException
    {
        out.writeDouble(location.getX());
        out.writeDouble(location.getY());
    }

    private static RelativeLocation read(DataInputStream in) throws IOException
    {
        double x = in.readDouble();
        double y = in.readDouble();
        return Double.isNaN(x) || Double.isNaN(y) ? RelativeLocation.UNDEFINED : new RelativeLocation(x, y);
    }
}
