/*
 * Implements ReportApi by sending requests through a MediaCommClient, using the GET and POST
 * helpers of AbstractMediaCommApi, which is set up with the name "report". Each method builds an
 * ordered parameter map from the session's query parameters, sends it to a named endpoint, and
 * decodes the byte response with ReportImageMessages. Send failures, null responses and I/O errors
 * while decoding are all wrapped in ReportApiException.
 */
package com.quatetix.mscope.media.comm.client.service.report;

import viewer.display.AnnotationLayer;
import viewer.display.ImagePosition;
import viewer.display.Pair;

import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.MediaCommResponse;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;
import com.quatetix.mscope.media.comm.service.report.ReportImageMessages;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportApiMediaCommImpl extends AbstractMediaCommApi implements ReportApi {

	public ReportApiMediaCommImpl(MediaCommClient client) {
		super("report", client);
	}

	@Override
	public Iterable<ReportImage> listReportImagesMetadataForCase(AnnotationLayer sessionId) throws ReportApiException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.putAll(sessionId.getQueryParameters());

		// Declared outside the try so the response can be read after it; any exception from the
		// request, checked or not, becomes ReportApiException.
		MediaCommResponse response = null;
		try {
			response = getRequest("list", params);
		} catch (Exception e) {
			throw new ReportApiException(e);
		}

		byte[] responseBytes = response.getAsBytes();

		// Only null is rejected here; a zero-length body is still handed to the parser.
		if (responseBytes == null) {
			throw new ReportApiException("Received empty server response");
		}

		try {
			return ReportImageMessages.parseImageList(responseBytes);
		} catch (IOException e) {
			throw new ReportApiException("Error reading report images", e);
		}
	}

	@Override
	public ReportImage uploadNewReportImage(byte[] reportImageData, ImagePosition imagePosition, AnnotationLayer sessionId) throws ReportApiException {

		Map<String,String> params = new LinkedHashMap<String, String>();
		params.putAll(sessionId.getQueryParameters());

		MediaCommResponse response = null;
		try {
			// Encoding happens inside the try, so a failure to encode the image is reported the
			// same way as a failure to send it.
			byte[] data = ReportImageMessages.encodeImage(reportImageData, sessionId.getMediaIdentifier(), imagePosition);
			response = postRequest("new", params, data);
		} catch (Exception e) {
			throw new ReportApiException("Error encoding/sending report image", e);
		}

		byte[] responseBytes = response.getAsBytes();

		// Unlike the list and fetch calls, upload also rejects a zero-length body, because
		// parseImage must return a ReportImage from it.
		if (responseBytes == null || responseBytes.length == 0) {
			throw new ReportApiException("Received empty server response");
		}

		try {
			return ReportImageMessages.parseImage(responseBytes);
		} catch (Exception e) {
			throw new ReportApiException("Error reading server response", e);
		}
	}

	@Override
	public Iterable<Pair<Integer, byte[]>> listReportImageThumbnails(AnnotationLayer sessionId) throws ReportApiException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.putAll(sessionId.getQueryParameters());

		MediaCommResponse response = null;
		try {
			response = getRequest("listThumbnails", params);
		} catch (Exception e) {
			throw new ReportApiException(e);
		}

		byte[] responseBytes = response.getAsBytes();

		if (responseBytes == null) {
			throw new ReportApiException("Received empty server response");
		}

		try {
			return ReportImageMessages.parseThumbnailList(responseBytes);
		} catch (IOException e) {
			throw new ReportApiException("Error reading report image data", e);
		}
	}

	@Override
	public byte[] getReportImage(int reportImageId, AnnotationLayer sessionId) throws ReportApiException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The id goes in first; putAll then adds the session parameters, so a session parameter
		// also named reportImageId would replace it.
		params.put("reportImageId", String.valueOf(reportImageId));
		params.putAll(sessionId.getQueryParameters());

		MediaCommResponse response = null;
		try {
			response = getRequest("getReportImage", params);
		} catch (Exception e) {
			throw new ReportApiException(e);
		}

		byte[] responseBytes = response.getAsBytes();

		if (responseBytes == null) {
			throw new ReportApiException("Received empty server response");
		}

		try {
			Pair<Integer, byte[]> parsed = ReportImageMessages.parseImageData(responseBytes);
			// parsed.first is unboxed for the comparison, so ids are compared by value; a response
			// carrying a different image's id is refused rather than returned.
			if (parsed.first != reportImageId) {
				throw new ReportApiException("Received report image with wrong id, requested " + reportImageId +" but received " + parsed.first);
			}
			return parsed.second;
		} catch (IOException e) {
			throw new ReportApiException("Error reading report image data", e);
		}
	}

	@Override
	public void deleteReportImage(int reportImageId, AnnotationLayer sessionId) throws ReportApiException {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("reportImageId", String.valueOf(reportImageId));
		params.putAll(sessionId.getQueryParameters());

		try {
			// The response body is ignored; only an exception from the request signals failure.
			postRequest("delete", params);
		} catch (Exception e) {
			throw new ReportApiException(e);
		}
	}
}
