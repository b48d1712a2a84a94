/*
 * Changes the stored grid spacing by a fixed number of steps scaled to the current magnification.
 * A stored zero is treated as the default spacing for that magnification, and the result is never
 * allowed below five times the magnification.
 */
package com.quatetix.mscope.viewer.component.measurement.grid;

import viewer.display.ParameterEditor;
import viewer.display.ParameterUpdater;
import viewer.display.PaintedImagePosition;
import viewer.display.StateSource;
import viewer.display.ValueSource2;

import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

public class GridSizeUpdater extends ParameterUpdater<MediaMeasurementParameter> {

    private final int extraSteps;
    private final ValueSource2<PaintedImagePosition> positionProvider;

    public GridSizeUpdater(int extraSteps,
            StateSource<MediaMeasurementParameter> delegate,
            ValueSource2<PaintedImagePosition> positionProvider) {
        super(delegate);
        this.extraSteps = extraSteps;
        this.positionProvider = positionProvider;
    }

    @Override
    public void update(ParameterEditor<MediaMeasurementParameter> updater) {
        double zoomLevel = this.positionProvider.getValue().getLayout().getZoom().getMagnification();
        double initialSpacing = updater.get(MediaMeasurementParameter.GRID_SIZE);
        if (initialSpacing == 0) {
            initialSpacing = GridSpacing.defaultSpacing(zoomLevel);
        }
        // Each step is one magnification unit: at zoom 10 with spacing 50, extraSteps -2 gives 30,
        // which the floor of 5 × 10 raises to 50.
        double spacing = initialSpacing + (this.extraSteps * zoomLevel);
        updater.set(MediaMeasurementParameter.GRID_SIZE, Math.max(spacing, 5 * zoomLevel));
    }
}
