package com.quatetix.mscope.viewer.component.export;

import viewer.display.Page;
import viewer.display.ActionEntry;
import viewer.display.ActionModifier;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;

import javax.swing.JComponent;

/**
 * One operation object serves every page of a component instance. export is called once per page
 * display, and the display manages and destroys the returned result.
 */
public interface ExportOperation {

	/**
	 * A container for the export actions associated with a specific slide view.
	 */
	public interface ExportActionCollection {

		/**
		 * Adds an action.
		 *
		 * @param a
		 *            the action
		 * @return true, if successful
		 */
		public boolean addAction(ActionEntry a);

		/**
		 * Removes an action.
		 *
		 * @param a
		 *            the action
		 * @return true, if successful
		 */
		public boolean removeAction(ActionEntry a);
	}

	/**
	 * Attaches this export operation to a page.
	 *
	 * @param holder
	 *            collection receiving the operation's actions
	 */
	public ActionResult export(Page page, SelectionContext selection, ExportActionCollection holder,
			final ActionModifier ctx, ExportProcedure procdure, JComponent parent);
}
