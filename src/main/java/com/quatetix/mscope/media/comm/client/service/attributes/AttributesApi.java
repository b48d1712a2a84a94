/*
 * Declares client calls that read the permissions and attributes of an annotation layer and update
 * one attribute, with failures reported as AttributesApiException. NO_ATTRIBUTES_API is an inert
 * implementation: its reads return empty lists, and its update always throws.
 */
package com.quatetix.mscope.media.comm.client.service.attributes;

import viewer.display.AnnotationLayer;
import viewer.display.Pair;

import com.quatetix.mscope.common.util.NamedValue;

import java.util.Collections;

public interface AttributesApi {

    AttributesApi NO_ATTRIBUTES_API = new AttributesApi() {
        @Override
        public Iterable<AttributesConstants.Permission> getPermissions(AnnotationLayer annotationLayer)
                throws AttributesApiException {
            return Collections.emptyList();
        }

        @Override
        public Iterable<Pair<NamedValue,Boolean>> listAttributes(AnnotationLayer annotationLayer)
                throws AttributesApiException {
            return Collections.emptyList();
        }

        @Override
        public void updateAttribute(NamedValue attribute, AnnotationLayer annotationLayer)
                throws AttributesApiException {
            // Rejecting the update, rather than ignoring it, makes a caller's write fail visibly
            // instead of appearing to succeed.
            throw new AttributesApiException("Dummy API");
        }
    };

    Iterable<AttributesConstants.Permission> getPermissions(final AnnotationLayer layer) throws AttributesApiException;

    Iterable<Pair<NamedValue, Boolean>> listAttributes(final AnnotationLayer layer)
            throws AttributesApiException;

    /**
     * Updates an attribute.
     * @throws AttributesApiException In case there was a problem with attribute request.
     * @throws AttributeServiceException In case there was a problem with the attribute service.
     */
    void updateAttribute(final NamedValue attribute, final AnnotationLayer layer)
            throws AttributesApiException, AttributeServiceException;

}
