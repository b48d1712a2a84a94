package com.quatetix.mscope.media.comm.client.service.collaboration;

import viewer.display.AnnotationLayer;

/**
 * Registers the user of the viewer as a collaborator of a media.
 */
public interface CollaborationApi {

    /**
     * @param layer the media the user views
     * @return the name the server gave the collaborator
     */
    String registerCollaborator(AnnotationLayer layer) throws CollaborationApiException;

    /**
     * @param layer the media the user registered for
     */
    void unRegisterCollaborator(AnnotationLayer layer) throws CollaborationApiException;

    /**
     * @param username the name to register under from now on, null to let the server choose
     */
    void setCustomUsername(String username);
}
