package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ValueHolder;

/**
 * The share of the image cache budget that each viewport gets: the budget is split evenly among the viewports of
 * the grid, so the share follows the size of the viewport grid (1 for one viewport, 1/4 for a 2x2 grid).
 */
class ViewerStore extends ValueHolder<Double> implements ParameterListener<ViewerParameter> {

    private final ParameterModel<ViewerParameter> parameters;

    ViewerStore(ParameterModel<ViewerParameter> parameters) {
        super(shareOf(parameters.get(ViewerParameter.viewportGridKey)));
        this.parameters = parameters;
        parameters.addListener(this);
    }

    static double shareOf(CellGrid grid) {
        return 1.0 / Math.max(1, grid.getRowCount() * grid.getColumnCount());
    }

    @Override
    public void parameterChanged(ParameterModel<ViewerParameter> model, ParameterChange<ViewerParameter> change) {
        if (change.contains(ViewerParameter.viewportGridKey)) {
            set(shareOf(model.get(ViewerParameter.viewportGridKey)));
        }
    }

    @Override
    public void destroy() {
        try {
            parameters.removeListener(this);
        } finally {
            super.destroy();
        }
    }
}
