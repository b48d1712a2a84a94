/*
 * Default factory that wraps a resume action and a cancel action, both bound to the same upload
 * context, into one action set.
 */
package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.CancelAction;
import viewer.display.ResumeAction;
import viewer.display.UploadContext;

public class DefaultActionSetFactory implements ActionSetFactory {
	@Override
	public EtsLayer createActions(UploadContext context) {
		return new DefaultActionSet(new ResumeAction(context), new CancelAction(context));
	}
}
