/*
 * Builds viewer controllers for cells and serves as a pool factory, because create() delegates to
 * build(). Each build wires a new controller to the shared zoom value, the display component and
 * the annotation layer that are current at build time. If no viewport is active yet, it also makes
 * the new cell active through the setActiveViewport action, using "system" as the source.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.Cell;
import viewer.display.ComponentProvider;
import viewer.display.AnnotationLayer;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.ValueSource2;
import viewer.display.ViewerContext2;
import viewer.display.ViewerController;
import viewer.display.ViewerPool;

import com.quatetix.mscope.viewer.component.ViewerComponent;

class CellBuilder implements ViewerPool
{
	private final ParameterModel<ViewerParameter> parameters;
	private final ViewerContext2 actions;
	private final ComponentProvider<ViewerComponent> displayHolder;
	private final ValueSource2<AnnotationLayer> layoutProvider;
	private final ObservableValue<Double> zoom;

	CellBuilder(final ParameterModel<ViewerParameter> parameters, final ViewerContext2 actions,
			final ComponentProvider<ViewerComponent> displayHolder, final ObservableValue<Double> zoom,
			final ValueSource2<AnnotationLayer> layoutProvider)
	{
		super();
		this.parameters = parameters;
		this.actions = actions;
		this.displayHolder = displayHolder;
		this.zoom = zoom;
		this.layoutProvider = layoutProvider;
	}

	public ViewerController build()
	{
		// Subclasses can substitute the controller through createCell. The zoom, components and
		// display steps below then run on whatever it returns.
		final ViewerController cell = this.createCell(this.actions);
		cell.setZoom(this.zoom);
		// Reads the holder and provider on each build, so later cells pick up values that changed
		// in between.
		cell.startComponents(this.displayHolder.getValue());
		cell.addDisplay(this.layoutProvider.getValue());
		// Identity check against the empty sentinel. Only a build that finds no active viewport
		// makes its cell active, so normally the first cell built wins.
		if (this.parameters.get(ViewerParameter.activeViewportKey) == Cell.EMPTY)
		{
			this.actions.createValueControl(ViewerAction.setActiveViewport)
					.perform(cell.getViewportComponent(), "system");
		}
		return cell;
	}

	protected ViewerController createCell(final ViewerContext2 viewer)
	{
		// Override hook. The base version builds a plain controller bound to the given context.
		return new ViewerController(viewer);
	}

	@Override
	public Object create()
	{
		return this.build();
	}
}
