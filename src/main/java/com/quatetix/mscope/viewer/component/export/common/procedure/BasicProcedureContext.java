/*
 * Supplies an export procedure with its executor, procedure and the page's event bus and window
 * component. The page-derived values are fetched from the page on every call, not cached.
 */
package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.ActionExecutor;
import viewer.display.Page;

import com.quatetix.mscope.commonviewer.common.event.EventBus;

import javax.swing.JComponent;

/**
 * Provides the external services required to perform an export
 * procedure, backed by a page.
 */
public class BasicProcedureContext implements AbstractExportProcedure.ExportProcedureContext {
	protected final Page page;
	protected final ExportProcedure procedure;
	protected final ActionExecutor executor;

	public BasicProcedureContext(Page page, ExportProcedure procedure, ActionExecutor executor) {
		this.page = page;
		this.procedure = procedure;
		this.executor = executor;
	}

	@Override
	public ActionExecutor getExecutor() {
		return executor;
	}

	@Override
	public EventBus getEventBus() {
		// Returns the page's action events as the procedure's event bus.
		return page.getActionEvents();
	}

	@Override
	public JComponent getComponent() {
		// Fetched on each call through the page's window state.
		return page.getWindowState().getComponent();
	}

	@Override
	public ExportProcedure getProcedure() {
		return procedure;
	}

}
