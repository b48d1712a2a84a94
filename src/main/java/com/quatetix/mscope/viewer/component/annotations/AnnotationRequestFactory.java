package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationProtoConverter;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationOrderMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationSaveMsg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the parameters and payloads of the requests of the annotation service.
 */
public class AnnotationRequestFactory {

    /**
     * @param layer the media the request is about
     * @return the parameters naming the media, asking for protobuf answers
     */
    public Map<String, String> parameters(AnnotationLayer layer) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("outputType", "protobuf");
        parameters.putAll(layer.getQueryParameters());
        return parameters;
    }

    /**
     * @param layer      the media
     * @param annotation the annotation to delete
     * @return the parameters of the delete request
     */
    public Map<String, String> deleteParameters(AnnotationLayer layer, Annotation annotation) {
        Map<String, String> parameters = parameters(layer);
        parameters.put("annotationId", String.valueOf(annotation.getId()));
        return parameters;
    }

    /**
     * @param annotations the annotations to save
     * @param order       the ids of all annotations of the media in their display order
     * @return the payload of the save request
     */
    public byte[] saveRequest(Iterable<Annotation> annotations, Iterable<Integer> order) {
        AnnotationSaveMsg.Builder msg = AnnotationSaveMsg.newBuilder();
        for (Annotation annotation : annotations) {
            msg.addAnnotations(AnnotationProtoConverter.toProto(annotation));
        }
        msg.addAllOrder(order);
        return msg.build().toByteArray();
    }

    /**
     * @param order the ids of all annotations of the media in their new display order
     * @return the payload of the order request
     */
    public byte[] orderRequest(Iterable<Integer> order) {
        return AnnotationOrderMsg.newBuilder().addAllOrder(order).build().toByteArray();
    }
}
