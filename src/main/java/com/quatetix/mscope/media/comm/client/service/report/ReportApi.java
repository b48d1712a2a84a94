/*
 * Defines the client operations for listing, uploading, fetching and deleting report images tied
 * to a session given as an AnnotationLayer. Each operation reports failure as ReportApiException.
 * NO_REPORT_API is a do-nothing implementation that sends no requests.
 */
package com.quatetix.mscope.media.comm.client.service.report;

import viewer.display.AnnotationLayer;
import viewer.display.ImagePosition;
import viewer.display.Pair;

import java.util.Collections;

public interface ReportApi {

	Iterable<ReportImage> listReportImagesMetadataForCase(AnnotationLayer sessionId) throws ReportApiException;

	ReportImage uploadNewReportImage(byte[] reportImageData, ImagePosition imagePosition, AnnotationLayer sessionId) throws ReportApiException;

	Iterable<Pair<Integer,byte[]>> listReportImageThumbnails(AnnotationLayer sessionId) throws ReportApiException;

	byte[] getReportImage(int reportImageId, AnnotationLayer sessionId) throws ReportApiException;

	void deleteReportImage(int reportImageId, AnnotationLayer sessionId) throws ReportApiException;

	/**
	 * Null-object implementation: listings come back empty and upload yields
	 * ReportImage.NO_REPORT_IMAGE, but fetching an image throws because it has no bytes to return.
	 */
	ReportApi NO_REPORT_API = new ReportApi() {
		@Override
		public Iterable<ReportImage> listReportImagesMetadataForCase(AnnotationLayer sessionId) {
			return Collections.emptyList();
		}

		@Override
		public ReportImage uploadNewReportImage(byte[] reportImageData, ImagePosition imagePosition, AnnotationLayer sessionId) {
			return ReportImage.NO_REPORT_IMAGE;
		}

		@Override
		public Iterable<Pair<Integer, byte[]>> listReportImageThumbnails(AnnotationLayer sessionId) throws ReportApiException {
			return Collections.<Pair<Integer, byte[]>>emptyList();
		}

		@Override
		public byte[] getReportImage(int reportImageId, AnnotationLayer sessionId) throws ReportApiException {
			throw new ReportApiException();
		}

		// Deletion returns without error, for any id.
		@Override
		public void deleteReportImage(int reportImageId, AnnotationLayer sessionId) throws ReportApiException {
			// no-op
		}
	};
}
