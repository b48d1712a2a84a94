package com.quatetix.mscope.media.comm.client.service.annotation;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationProtoConverter;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AllowedActionsMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationListMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationsProtos.AnnotationMsg;
import com.quatetix.mscope.viewer.component.annotations.AnnotationRequestFactory;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The annotation API over the MediaComm service "annotations": commands "list" and "allowedActions"
 * (GET), "save", "delete" and "order" (POST), with protobuf payloads and answers.
 */
public class AnnotationApiImpl extends AbstractMediaCommApi implements AnnotationApi {

    private final AnnotationRequestFactory requests;

    public AnnotationApiImpl(AnnotationRequestFactory requests, MediaCommClient client) {
        super("annotations", client);
        this.requests = requests;
    }

    @Override
    public Collection<Annotation> list(AnnotationLayer layer) throws AnnotationApiException {
        byte[] answer = get("list", layer);
        try {
            return toAnnotations(AnnotationListMsg.parseFrom(answer));
        } catch (InvalidProtocolBufferException e) {
            throw new AnnotationApiException("Error reading the annotations", e);
        }
    }

    @Override
    public Collection<AnnotationConstants.AllowedAction> getAllowedActions(AnnotationLayer layer)
            throws AnnotationApiException {
        byte[] answer = get("allowedActions", layer);
        try {
            Set<AnnotationConstants.AllowedAction> allowed = EnumSet.noneOf(AnnotationConstants.AllowedAction.class);
            for (AllowedActionsMsg.AllowedActionType type : AllowedActionsMsg.parseFrom(answer).getActionsList()) {
                switch (type) {
                    case READ:
                        allowed.add(AnnotationConstants.AllowedAction.READ_ALLOWED);
                        break;
                    case CREATE_UPDATE_DELETE:
                        allowed.add(AnnotationConstants.AllowedAction.CREATE_UPDATE_DELETE_ALLOWED);
                        break;
                    default:
                        break;
                }
            }
            return allowed;
        } catch (InvalidProtocolBufferException e) {
            throw new AnnotationApiException("Error reading the allowed annotation actions", e);
        }
    }

    @Override
    public Annotation save(AnnotationLayer layer, Annotation annotation, Iterable<Integer> order)
            throws AnnotationApiException {
        return save(layer, Collections.singletonList(annotation), order).get(0);
    }

    @Override
    public List<Annotation> save(AnnotationLayer layer, List<Annotation> annotations, Iterable<Integer> order)
            throws AnnotationApiException {
        byte[] answer = post("save", requests.parameters(layer), requests.saveRequest(annotations, order));
        List<Annotation> saved;
        try {
            saved = toAnnotations(AnnotationListMsg.parseFrom(answer));
        } catch (InvalidProtocolBufferException e) {
            throw new AnnotationApiException("Error reading the saved annotations", e);
        }
        if (saved.size() != annotations.size()) {
            throw new AnnotationApiException("Sent " + annotations.size() + " annotations to save, the server answered "
                    + saved.size());
        }
        return saved;
    }

    @Override
    public void delete(AnnotationLayer layer, Annotation annotation) throws AnnotationApiException {
        post("delete", requests.deleteParameters(layer, annotation), new byte[0]);
    }

    @Override
    public void order(AnnotationLayer layer, Iterable<Integer> order) throws AnnotationApiException {
        post("order", requests.parameters(layer), requests.orderRequest(order));
    }

    private byte[] get(String command, AnnotationLayer layer) throws AnnotationApiException {
        try {
            return getRequest(command, requests.parameters(layer)).getAsBytes();
        } catch (DownloadException e) {
            throw new AnnotationApiException("Annotation request " + command + " failed: " + e.getMessage(), e);
        }
    }

    private byte[] post(String command, Map<String, String> parameters, byte[] body)
            throws AnnotationApiException {
        try {
            return postRequest(command, parameters, body).getAsBytes();
        } catch (DownloadException e) {
            throw new AnnotationApiException("Annotation request " + command + " failed: " + e.getMessage(), e);
        }
    }

    private static List<Annotation> toAnnotations(AnnotationListMsg msg) {
        List<Annotation> annotations = new ArrayList<Annotation>(msg.getAnnotationsCount());
        for (AnnotationMsg annotation : msg.getAnnotationsList()) {
            annotations.add(AnnotationProtoConverter.fromProto(annotation));
        }
        return annotations;
    }
}
