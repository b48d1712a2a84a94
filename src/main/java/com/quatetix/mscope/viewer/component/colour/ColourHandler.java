package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ParameterEditor;
import viewer.display.ParameterKey;
import viewer.display.ParameterModel;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.viewer.component.ParameterCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the colour adjustments of a media in a display in the viewer state: the value of each colour parameter,
 * in the order of {@link ColourParameter#ALL}.
 */
class ColourHandler implements ParameterCodec<ColourParameter> {

    @Override
    public int version() {
        return 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public byte[] save(ParameterModel<ColourParameter> model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (ParameterKey<?, ColourParameter> key : ColourParameter.ALL) {
                out.writeFloat(model.get((ParameterKey<Float, ColourParameter>) key).floatValue());
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write to memory", e);
        }
        return bytes.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restore(byte[] data, ParameterStore<ColourParameter> target) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        final List<Float> values = new ArrayList<Float>();
        try {
            for (ParameterKey<?, ColourParameter> key : ColourParameter.ALL) {
                values.add(Float.valueOf(in.readFloat()));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a saved colour state", e);
        }
        target.update(new ParameterTransaction<ColourParameter>() {
            @Override
            public void apply(ParameterEditor<ColourParameter> editor) {
                int index = 0;
                for (ParameterKey<?, ColourParameter> key : ColourParameter.ALL) {
                    editor.set((ParameterKey<Float, ColourParameter>) key, values.get(index++));
                }
            }
        });
    }
}
