package com.quatetix.mscope.media.comm.client.service.audit;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audit API over the MediaComm service "audit": command "recordMediaEvent" (POST) with the
 * parameters mediaIdentifier, eventType and count.
 */
public class AuditApiImpl extends AbstractMediaCommApi implements AuditApi {

    public AuditApiImpl(MediaCommClient client) {
        super("audit", client);
    }

    @Override
    public void recordMediaEventAudit(MediaIdentifier media, String eventType, int count) throws AuditApiException {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("mediaIdentifier", media.asString());
        parameters.put("eventType", eventType);
        parameters.put("count", String.valueOf(count));
        try {
            postRequest("recordMediaEvent", parameters);
        } catch (DownloadException e) {
            throw new AuditApiException("Could not record the " + eventType + " event of " + media.asString(), e);
        }
    }
}
