/*
 * Implements AttributesApi over a MediaCommClient by sending commands to the "Attributes" service.
 * Each call builds query parameters asking for protobuf output, plus the layer's own query
 * parameters. Permissions and List are sent as GET; Update is sent as a POST with the encoded
 * attribute. Response bytes are decoded with AttributeMessages. Transport and decoding failures
 * become AttributesApiException, while an update the server rejects becomes
 * AttributeServiceException carrying the server's error list.
 */
package com.quatetix.mscope.media.comm.client.service.attributes;

import viewer.display.AnnotationLayer;
import viewer.display.Pair;

import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.MediaCommResponse;
import com.quatetix.mscope.media.comm.service.attributes.AttributeMessages;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributesApiImpl implements AttributesApi {

    private final MediaCommClient mediaCommClient;

    public AttributesApiImpl(final MediaCommClient mediaCommClient) {
        this.mediaCommClient = mediaCommClient;
    }

    @Override
    public Iterable<AttributesConstants.Permission> getPermissions(final AnnotationLayer layer)
            throws AttributesApiException {
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("outputType", "protobuf");
        // LinkedHashMap keeps insertion order, and putting the layer's parameters after outputType
        // lets a layer parameter with that key replace it.
        parameters.putAll(layer.getQueryParameters());

        final MediaCommResponse mcResponse = sendGetRequest("Permissions", parameters);

        try {
            return AttributeMessages.parsePermissions(mcResponse.getAsBytes());
        } catch (IOException e) {
            throw new AttributesApiException("Error reading attribute permissions", e);
        }
    }

    @Override
    public Iterable<Pair<NamedValue, Boolean>> listAttributes(final AnnotationLayer layer)
            throws AttributesApiException {
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("outputType", "protobuf");
        parameters.putAll(layer.getQueryParameters());

        final MediaCommResponse mcResponse = sendGetRequest("List", parameters);

        try {
            return AttributeMessages.parseAttributes(mcResponse.getAsBytes());
        } catch (IOException e) {
            throw new AttributesApiException("Error reading attributes", e);
        }
    }

    @Override
    public void updateAttribute(final NamedValue attribute, final AnnotationLayer layer)
            throws AttributesApiException, AttributeServiceException {
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("outputType", "protobuf");
        parameters.putAll(layer.getQueryParameters());

        final MediaCommResponse mcResponse;
        try {
            // Encoding runs inside the try, so a failure there is wrapped the same way as a send
            // failure.
            mcResponse = sendPostRequest("Update", parameters,
                    AttributeMessages.encodeAttribute(attribute));
        } catch (AttributesApiException e) {
            // An AttributesApiException from sendPostRequest is rethrown as is, so the catch below
            // does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new AttributesApiException("Error encoding/sending attribute", e);
        }

        try {
            final Pair<Boolean, Iterable<AttributeServiceError>> operationResponse =
                    AttributeMessages.parseOpResponse(mcResponse.getAsBytes());
            // first tells whether the server accepted the update; when it is false, second holds
            // the errors that AttributeServiceException carries to the caller.
            if (!operationResponse.first) {
                throw new AttributeServiceException(operationResponse.second);
            }
        } catch (IOException e) {
            throw new AttributesApiException("Error reading server response", e);
        }
    }

    private MediaCommResponse sendGetRequest(final String command,
                                             final Map<String, String> parameters) throws AttributesApiException {
        try {
            // Any exception from the client, checked or unchecked, is wrapped, so callers handle
            // only AttributesApiException.
            return mediaCommClient.getRequest("Attributes", command,
                    parameters);
        } catch (Exception e) {
            throw new AttributesApiException(e);
        }
    }

    private MediaCommResponse sendPostRequest(final String command, final Map<String, String> parameters,
                                              final byte[] payload) throws AttributesApiException {
        try {
            // The payload is sent as application/x-protobuf, matching the bytes produced by
            // AttributeMessages.encodeAttribute.
            return mediaCommClient.postRequest("Attributes", command,
                    parameters, "application/x-protobuf", payload);
        } catch (Exception e) {
            throw new AttributesApiException(e);
        }
    }
}
