package com.quatetix.mscope.viewer.component.attributes;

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
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the attribute overlay of a display in the viewer state: whether it is shown and the attributes it shows.
 */
class AttributeSpecHandler implements ParameterCodec<AttributeStateParameter> {

    @Override
    public int version() {
        return 1;
    }

    @Override
    public byte[] save(ParameterModel<AttributeStateParameter> model) {
        List<String> names = new ArrayList<String>();
        for (String name : model.get(AttributeStateParameter.selectedAttributes)) {
            names.add(name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(model.get(AttributeStateParameter.overlayVisible).booleanValue());
            out.writeInt(names.size());
            for (String name : names) {
                out.writeUTF(name);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write to memory", e);
        }
        return bytes.toByteArray();
    }

    @Override
    public void restore(byte[] data, ParameterStore<AttributeStateParameter> target) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        final boolean visible;
        final List<String> names = new ArrayList<String>();
        try {
            visible = in.readBoolean();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                names.add(in.readUTF());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a saved attribute overlay state", e);
        }
        target.update(new ParameterTransaction<AttributeStateParameter>() {
            @Override
            public void apply(ParameterEditor<AttributeStateParameter> editor) {
                editor.set(AttributeStateParameter.overlayVisible, Boolean.valueOf(visible));
                editor.set(AttributeStateParameter.selectedAttributes, names);
            }
        });
    }
}
