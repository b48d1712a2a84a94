/*
 * Keeps the pointer location in step between collaboration participants under the feature name
 * "mouse". Each change of the watched display state triggers publish, and toBytes encodes the
 * state's location as a protobuf mouse position message. An incoming message is decoded the other
 * way and stored as the model's location.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.media.comm.service.ImageFormatCodec;
import com.quatetix.mscope.media.comm.service.collaboration.CollaborationProtos;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;
import com.google.protobuf.InvalidProtocolBufferException;

public class MousePositionSync extends SyncBase implements MediaSetListener<DisplayState> {

    private final ObservableValue<DisplayState> source;
    private final CollaborationModel model;

    public MousePositionSync(final ObservableValue<DisplayState> source,
            final CollaborationModel model) {
        this.source = source;
        this.model = model;
        source.addListener(this);
    }

    @Override
    public void destroy() {
        try
        {
            source.removeListener(this);
        } finally {
            super.destroy();
        }
    }

    @Override
    public byte[] toBytes() {
        final CollaborationProtos.CollaborationMousePositionMsg.Builder message = CollaborationProtos.CollaborationMousePositionMsg.newBuilder();
        // Encodes the source's value as it stands when toBytes is called.
        message.setLocation(ImageFormatCodec.toRelativeLocationMsg(source.getValue().getLocation()));
        final CollaborationProtos.CollaborationMousePositionMsg msg = message.build();
        return msg.toByteArray();
    }

    @Override
    public void applyCollaborationMessage(byte[] data, String declaredId) {
        try
        {
            final CollaborationProtos.CollaborationMousePositionMsg message = CollaborationProtos.CollaborationMousePositionMsg.parseFrom(data);
            model.setLocation(ImageFormatCodec.toRelativeLocation(message.getLocation()));
        } catch (InvalidProtocolBufferException e) {
            // Undecodable bytes are reported as an IllegalArgumentException wrapping the protobuf
            // error.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getFeatureName() {
        return "mouse";
    }

    @Override
    public void valueChanged(ObservableValue<DisplayState> source, DisplayState oldState) {
        // Every state change is published; oldState is not compared, so changes that leave the
        // location as it was are sent too.
        publish();
    }
}
