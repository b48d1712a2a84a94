/*
 * Builds the resume and cancel action set for one upload's context.
 */
package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.UploadContext;

public interface ActionSetFactory {
	EtsLayer createActions(UploadContext context);
}
