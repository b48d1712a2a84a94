package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.viewer.component.ParameterCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saves the thumbnail map of a display in the viewer state: whether it is shown and its zoom.
 */
class ThumbnailMapParameterHandler implements ParameterCodec<ThumbnailMapParameter> {

    @Override
    public int version() {
        return 1;
    }

    @Override
    public byte[] save(ParameterModel<ThumbnailMapParameter> model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(model.get(ThumbnailMapParameter.visibility).booleanValue());
            out.writeDouble(model.get(ThumbnailMapParameter.displayState).doubleValue());
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write to memory", e);
        }
        return bytes.toByteArray();
    }

    @Override
    public void restore(byte[] data, ParameterStore<ThumbnailMapParameter> target) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        final boolean visible;
        final double zoom;
        try {
            visible = in.readBoolean();
            zoom = in.readDouble();
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a saved thumbnail map state", e);
        }
        target.update(new ParameterTransaction<ThumbnailMapParameter>() {
            @Override
            public void apply(ParameterEditor<ThumbnailMapParameter> editor) {
                editor.set(ThumbnailMapParameter.visibility, Boolean.valueOf(visible));
                editor.set(ThumbnailMapParameter.displayState, Double.valueOf(zoom));
            }
        });
    }
}
