/*
 * Describes a stored report image by its id, the media it belongs to and the image position
 * recorded with it. NO_REPORT_IMAGE is a fixed empty value with id -1.
 */
package com.quatetix.mscope.media.comm.client.service.report;

import viewer.display.ImagePosition;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;

public interface ReportImage {
	public int getId() ;
	public MediaIdentifier getGlobalMediaIdentifier();
	public ImagePosition getImagePosition();

	public static final ReportImage NO_REPORT_IMAGE = new ReportImage() {
		@Override
		public int getId() {
			return -1;
		}

		@Override
		public MediaIdentifier getGlobalMediaIdentifier() {
			return MediaIdentifier.EMPTY;
		}

		@Override
		public ImagePosition getImagePosition() {
			return ImagePosition.EMPTY;
		}
	};
}
