package com.quatetix.mscope.viewer.component.savestate;

import viewer.display.Triple;

import com.google.protobuf.ByteString;
import com.quatetix.mscope.media.comm.service.viewer.ViewerStateProtos.ViewerStateMsg;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.application.impl.SaveStateData;

import java.io.IOException;

/**
 * Reads and writes viewer state files (.msv): a ViewerStateMsg holding title, description, a JPEG thumbnail and
 * the application and media data of the state with their versions, as the viewer state service keeps them.
 */
public final class SaveStateSerializer {

    private SaveStateSerializer() {
    }

    /**
     * @param state the viewer state
     * @param thumbnail a JPEG picture of the viewer (may be empty)
     * @param title the title
     * @param description the description
     * @return the content of the file
     */
    public static byte[] serialize(ApplicationState state, byte[] thumbnail, String title, String description) {
        ViewerStateMsg.Builder msg = ViewerStateMsg.newBuilder()
            .setApplicationVersion(state.getApplicationVersion())
            .setApplicationData(ByteString.copyFrom(state.getApplicationData()))
            .setMediaVersion(state.getMediaVersion())
            .setMediaData(ByteString.copyFrom(state.getMediaData()));
        if (title != null) {
            msg.setTitle(title);
        }
        if (description != null) {
            msg.setDescription(description);
        }
        if (thumbnail != null) {
            msg.setThumbnail(ByteString.copyFrom(thumbnail));
        }
        return msg.build().toByteArray();
    }

    /**
     * @param data the content of a file written by {@link #serialize}
     * @return title, description and the viewer state
     * @throws IOException when the data is not a viewer state
     */
    public static Triple<String, String, ApplicationState> deserialize(byte[] data) throws IOException {
        ViewerStateMsg msg = ViewerStateMsg.parseFrom(data);
        if (!msg.hasApplicationVersion() || !msg.hasApplicationData()) {
            throw new IOException("Not a viewer state: no application data");
        }
        ApplicationState state = new SaveStateData(msg.getApplicationVersion(),
            msg.getApplicationData().toByteArray(), msg.getMediaVersion(), msg.getMediaData().toByteArray());
        return new Triple<String, String, ApplicationState>(msg.getTitle(), msg.getDescription(), state);
    }
}
