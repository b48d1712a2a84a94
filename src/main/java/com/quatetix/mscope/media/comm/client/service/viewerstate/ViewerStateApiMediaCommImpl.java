package com.quatetix.mscope.media.comm.client.service.viewerstate;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;
import com.quatetix.mscope.media.comm.service.viewer.ViewerStateProtos.ViewerStateMsg;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The viewer state API over the MediaComm service "viewerstate": command "get" (GET, parameter
 * viewerStateId) and "save" (POST of a ViewerStateMsg); both answer the state as a ViewerStateMsg.
 */
public class ViewerStateApiMediaCommImpl extends AbstractMediaCommApi implements ViewerStateApi {

    public ViewerStateApiMediaCommImpl(MediaCommClient client) {
        super("viewerstate", client);
    }

    @Override
    public ViewerState getViewerState(int id) throws DownloadException, IOException {
        Map<String, String> parameters = Collections.singletonMap("viewerStateId", String.valueOf(id));
        return fromMessage(ViewerStateMsg.parseFrom(getRequest("get", parameters).getAsBytes()));
    }

    @Override
    public ViewerState saveViewerState(ViewerState state) throws DownloadException, IOException {
        Map<String, String> parameters = Collections.emptyMap();
        byte[] answer = postRequest("save", parameters, toMessage(state).toByteArray()).getAsBytes();
        return fromMessage(ViewerStateMsg.parseFrom(answer));
    }

    private static ViewerStateMsg toMessage(ViewerState state) {
        ViewerStateMsg.Builder msg = ViewerStateMsg.newBuilder()
                .setTitle(state.getTitle())
                .setDescription(state.getDescription())
                .setThumbnail(ByteString.copyFrom(state.getThumbnail()))
                .setApplicationVersion(state.getApplicationVersion())
                .setApplicationData(ByteString.copyFrom(state.getApplicationData()))
                .setMediaVersion(state.getMediaVersion())
                .setMediaData(ByteString.copyFrom(state.getMediaData()));
        if (state.getId() != null) {
            msg.setId(state.getId());
        }
        return msg.build();
    }

    private static ViewerState fromMessage(ViewerStateMsg msg) throws IOException {
        if (!msg.hasId()) {
            throw new IOException("The viewer state service answered a state without id");
        }
        return new ViewerStateImpl(msg.getId(), msg.getTitle(), msg.getDescription(), msg.getCreationDate(),
                msg.getModificationDate(), msg.getThumbnail().toByteArray(), msg.getApplicationVersion(),
                msg.getApplicationData().toByteArray(), msg.getMediaVersion(), msg.getMediaData().toByteArray());
    }
}
