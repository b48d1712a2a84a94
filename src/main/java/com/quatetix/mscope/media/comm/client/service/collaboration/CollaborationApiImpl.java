package com.quatetix.mscope.media.comm.client.service.collaboration;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collaboration API over the MediaComm service "collaboration": commands "register" (POST; answers the
 * collaborator name as UTF-8 text) and "unregister" (POST), with the media parameters and, when chosen, the
 * custom user name.
 */
public class CollaborationApiImpl extends AbstractMediaCommApi implements CollaborationApi {

    private volatile String customUsername;

    public CollaborationApiImpl(MediaCommClient client, String customUsername) {
        super("collaboration", client);
        this.customUsername = customUsername;
    }

    @Override
    public String registerCollaborator(AnnotationLayer layer) throws CollaborationApiException {
        byte[] answer = send("register", layer);
        String username = new String(answer, StandardCharsets.UTF_8).trim();
        if (username.isEmpty()) {
            throw new CollaborationApiException(CollaborationApiException.Type.REQUEST_FAILED,
                    "The collaboration server answered no user name", null);
        }
        return username;
    }

    @Override
    public void unRegisterCollaborator(AnnotationLayer layer) throws CollaborationApiException {
        send("unregister", layer);
    }

    @Override
    public void setCustomUsername(String username) {
        this.customUsername = username;
    }

    private byte[] send(String command, AnnotationLayer layer) throws CollaborationApiException {
        Map<String, String> parameters = new LinkedHashMap<String, String>(layer.getQueryParameters());
        String username = customUsername;
        if (!TextUtils.isEmpty(username)) {
            parameters.put("username", username);
        }
        try {
            return postRequest(command, parameters).getAsBytes();
        } catch (DownloadException e) {
            throw CollaborationApiException.of("Collaboration " + command, e);
        }
    }
}
