package com.quatetix.mscope.media.comm.client.service.audit;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

/**
 * Records what the user did with the media, for the audit trail of the server.
 */
public interface AuditApi {

    /** The API of a viewer configured without an audit service: it records nothing. */
    AuditApi NO_AUDIT_API = new AuditApi() {
        @Override
        public void recordMediaEventAudit(MediaIdentifier media, String eventType, int count) {
            // no audit service: nothing to record
        }
    };

    /**
     * Records an event about a media.
     *
     * @param media     the media
     * @param eventType the kind of event, for example "media" for a media shown
     * @param count     how many times the event happened
     */
    void recordMediaEventAudit(MediaIdentifier media, String eventType, int count) throws AuditApiException;
}
