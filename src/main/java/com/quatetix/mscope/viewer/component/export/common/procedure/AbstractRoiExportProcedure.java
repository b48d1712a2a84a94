/*
 * An export procedure that first asks the user for a region, then exports it. perform shows a
 * prompt and hands the selection handler an action group. The handler turns the chosen bounds into
 * an action. When that action runs it either cancels, if the bounds are Bounds.EMPTY, or calls
 * exportRoi with the style current at that moment. Subclasses supply only exportRoi.
 */
package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.Action2;
import viewer.display.ActionFactory;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.Messages;
import viewer.display.PaintedImagePosition;
import viewer.display.SelectionHandler;
import viewer.display.ValueSource2;
import viewer.display.EnumGenericContext;

import com.quatetix.mscope.common.media.Bounds;

public abstract class AbstractRoiExportProcedure extends AbstractExportProcedure {

	public interface RoiProcedureContext extends AbstractExportProcedure.ExportProcedureContext {
		/**
		 * Read each time an action runs, not when the procedure is built.
		 */
		public ValueSource2<PaintedImagePosition> getRoiStyleSource();

	}

	protected enum RoiExportProcedureAction {
		DO_WITH_ROI;
	}

	/**
	 * Static, so every ROI procedure offers the selection handler the same DO_WITH_ROI context.
	 */
	protected static final GenericActionContext<Bounds, RoiExportProcedureAction> ROI_ACTION = new EnumGenericContext<Bounds, RoiExportProcedureAction>(
			RoiExportProcedureAction.DO_WITH_ROI);

	private final SelectionHandler selection;
	private final RoiProcedureContext context;

	/**
	 * starting and context are passed to the base procedure. The context is also kept here for its
	 * ROI style source.
	 */
	public AbstractRoiExportProcedure(SelectionHandler selection, boolean starting, RoiProcedureContext context) {
		super(starting, context);
		this.selection = selection;
		this.context = context;
	}

	@Override
	protected void perform(final ExportProgress output) {
		output.prompt(Messages.get("viewer.export.default.userinput.regionselection"));
		selection.applyTo(new GenericActionGroup<Bounds, RoiExportProcedureAction>(ROI_ACTION,
				new ActionFactory<Bounds>() {
					@Override
					public Action2 createAction(final Bounds bounds, final String source) {
						return new Action2() {
							@Override
							public void run() {
								// An identity check, so only the Bounds.EMPTY instance itself
								// cancels. Any other bounds go to exportRoi.
								if (bounds == Bounds.EMPTY) {
									output.cancelled(Messages.get("viewer.export.default.cancelling"));
									// Releases output after reporting the cancellation, and
									// exportRoi is not called.
									AbstractExportProcedure.release(output);
								} else
									AbstractRoiExportProcedure.this.exportRoi(bounds, context.getRoiStyleSource().getValue(), output);
							}
						};
					}
				}));
	}

	/**
	 * Called only from the action above, with non-EMPTY bounds and the page style read at run
	 * time.
	 */
	protected abstract void exportRoi(Bounds bounds, PaintedImagePosition style, ExportProgress output);







}
