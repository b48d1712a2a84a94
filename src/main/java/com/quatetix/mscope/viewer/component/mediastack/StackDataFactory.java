package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.MediaCodec;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;
import com.quatetix.mscope.viewer.component.ParameterCodec;

/**
 * Saves in the viewer state which media of the stack a display shows, as a GlobalMediaIdentifierMsg.
 */
class StackDataFactory implements ParameterCodec<MediaStackParameter> {

    @Override
    public int version() {
        return 1;
    }

    @Override
    public byte[] save(ParameterModel<MediaStackParameter> model) {
        MediaIdentifier head = model.get(MediaStackParameter.HEAD_PARAMETER);
        if (head == null || MediaIdentifier.EMPTY.equals(head)) {
            return new byte[0];
        }
        return MediaCodec.toMessage(head).toByteArray();
    }

    @Override
    public void restore(byte[] data, ParameterStore<MediaStackParameter> target) {
        if (data.length == 0) {
            return;
        }
        try {
            final MediaIdentifier head = MediaCodec.fromMessage(GlobalMediaIdentifierMsg.parseFrom(data));
            target.update(new ParameterTransaction<MediaStackParameter>() {
                @Override
                public void apply(ParameterEditor<MediaStackParameter> editor) {
                    editor.set(MediaStackParameter.HEAD_PARAMETER, head);
                }
            });
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException("Not a saved media stack state", e);
        }
    }
}
