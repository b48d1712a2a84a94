package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApiException;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The annotation API of a viewer configured without an annotation service: no annotations and no
 * permissions, so nothing is loaded and nothing can be saved.
 */
public class NullAnnotationApi implements AnnotationApi {

    @Override
    public Collection<Annotation> list(AnnotationLayer layer) {
        return Collections.emptyList();
    }

    @Override
    public Collection<AnnotationConstants.AllowedAction> getAllowedActions(AnnotationLayer layer) {
        return Collections.emptyList();
    }

    @Override
    public Annotation save(AnnotationLayer layer, Annotation annotation, Iterable<Integer> order)
            throws AnnotationApiException {
        throw noService();
    }

    @Override
    public List<Annotation> save(AnnotationLayer layer, List<Annotation> annotations, Iterable<Integer> order)
            throws AnnotationApiException {
        throw noService();
    }

    @Override
    public void delete(AnnotationLayer layer, Annotation annotation) throws AnnotationApiException {
        throw noService();
    }

    @Override
    public void order(AnnotationLayer layer, Iterable<Integer> order) throws AnnotationApiException {
        throw noService();
    }

    private static AnnotationApiException noService() {
        return new AnnotationApiException("No annotation service is configured");
    }
}
