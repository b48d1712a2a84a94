/*
 * Adds to BasicProcedureContext the ROI style source that AbstractRoiExportProcedure reads when it
 * runs an export.
 */
package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.ActionExecutor;
import viewer.display.Page;
import viewer.display.PaintedImagePosition;
import viewer.display.ValueSource2;

public class RoiProcedureContextImpl extends BasicProcedureContext implements AbstractRoiExportProcedure.RoiProcedureContext {

	public RoiProcedureContextImpl(Page page, ExportProcedure p, ActionExecutor e) {
		super(page, p, e);
	}

	@Override
	public ValueSource2<PaintedImagePosition> getRoiStyleSource() {
		// Returns the page's render style source itself, so each read gets the current style.
		return page.getRenderStyle();
	}
}
