/*
 * Overlay that draws a measurement grid only while GRID_VISIBLE is set, choosing on each paint
 * between a ruler-style grid and the cell grid of EnglandGridRenderer according to
 * GRID_APPEARANCE. The ruler style takes its spacing in measurement units from GRID_SIZE, or from
 * GridSpacing's default for the current magnification when that is not positive. It converts that
 * spacing to pixels and draws ruler bars with ticks, faint lines and numeric labels, measured from
 * the bottom-left corner. Listeners on the state and parameter models request a repaint when
 * visibility, size or appearance change, and destroy removes them.
 */
package com.quatetix.mscope.viewer.component.measurement.grid;

import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.viewer.component.measurement.MeasurementStateParameter;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.NumberFormat;

/**
 * Grid layer that draws grid lines and rulers over the image.
 */
public class GridLayer extends ImageOverlayBase {

    private static final Color minorLineColor = new Color(0, 0, 0, 51); // 20%

    private static final Color marginColor = new Color(255, 255, 255, 153); // 60%

    private static final Color minorTickColor = new Color(0, 0, 0, 102); // 40%

    private static final Color majorTickColor = new Color(0, 0, 0, 204); // 80%

    private final ParameterModel<MeasurementStateParameter> stateModel;

    private final ParameterModel<MediaMeasurementParameter> parameterModel;

    private final NumberFormat numberFormat;

    public GridLayer(ParameterModel<MeasurementStateParameter> stateModel,
            ParameterModel<MediaMeasurementParameter> parameterModel,
            NumberFormat numberFormat) {
        this.stateModel = stateModel;
        this.parameterModel = parameterModel;
        this.numberFormat = numberFormat;
        // The observer fields are initialised before this constructor body runs, so the listeners
        // registered here are not null.
        this.stateModel.addListener(stateObserver);
        this.parameterModel.addListener(parameterObserver);
    }

    @Override
    public void destroy() {
        // Listeners are removed before the base teardown, and the finally block runs that teardown
        // even if a removal throws.
        try {
            stateModel.removeListener(stateObserver);
            stateObserver = null;

            parameterModel.removeListener(parameterObserver);
            parameterObserver = null;
        } finally {
            super.destroy();
        }
    }

    @Override
    public void paint(Graphics2D g, ImageSize viewSize, PaintedImagePosition style) {
        if (!this.stateModel.get(MeasurementStateParameter.GRID_VISIBLE)) {
            return;
        }
        GridAppearanceActionExecution.GridAppearance gridAppearance = this.parameterModel.get(MediaMeasurementParameter.GRID_APPEARANCE);

        switch (gridAppearance) {
            case STANDARD:
                drawGrid(g, viewSize, style);
                break;

            case ENGLAND:
                EnglandGridRenderer.draw(g, viewSize, style);
                break;

            default:
                // Any appearance other than the two handled ones throws rather than drawing
                // nothing.
                throw new IllegalArgumentException("Grid appereance is not supported: " + gridAppearance);
        }
    }

    private void drawGrid(Graphics2D g, ImageSize viewSize, PaintedImagePosition style) {
        double zoomLevel = style.getLayout().getZoom().getMagnification();
        // gridSpacing is in measurement units and labels the rulers; clampedSpacing is its size in
        // pixels and places the ticks and lines.
        double gridSpacing = this.gridSpacing(zoomLevel);
        int clampedSpacing = GridSpacing.toPixels(zoomLevel, gridSpacing);
        // Ticks and their bars go first so the minor lines and labels are drawn over them.
        drawTickMarks(g, clampedSpacing, viewSize.getWidth(), viewSize.getHeight());
        drawMinorLines(g, clampedSpacing, viewSize.getWidth(), viewSize.getHeight());
        drawLabels(g, clampedSpacing, gridSpacing, viewSize.getWidth(), viewSize.getHeight());
    }

    @Override
    public String getName() {
        return "grid";
    }

    private static void drawTickMarks(Graphics graphics, int spacing, int width, int height) {
        Graphics2D g = (Graphics2D) graphics.create();
        int majorTickLength = 12;
        int midTickLength = 8;
        // Spacing must be positive for the loops below to advance. Mid ticks mark half a major
        // interval and minor ticks a tenth of it: spacing 100 gives mid ticks 50 pixels after each
        // major tick and minor ticks every 10 pixels.
        int majorTickRadius = spacing / 2;
        double minorTickSpace = spacing / 10d;

        int x = 0;
        int y = 0;

        g.setPaint(marginColor);
        // fill the ruler bar areas
        g.fillRect(0, height - majorTickLength, width, majorTickLength);
        g.fillRect(0, 0, majorTickLength, height - majorTickLength);

        // draw minor X ticks
        for (int i = 0; x < width; i++) {
            g.setPaint(minorTickColor);
            x = (int) Math.rint(minorTickSpace * i);
            // Every fifth minor position is skipped because it falls on a mid tick (odd multiples
            // of 5) or a major tick (multiples of 10), which are drawn longer below.
            if (i % 5 != 0) {
                g.drawLine(x - 1, height - 4, x - 1, height);
            }
        }

        // draw minor Y ticks
        for (int i = 0; y < height; i++) {
            g.setPaint(minorTickColor);
            y = (int) Math.rint(minorTickSpace * i);
            if (i % 5 != 0) {
                // Y is counted up from the bottom edge, so the vertical ruler reads from the
                // bottom-left origin like the horizontal one.
                g.drawLine(0, height - y, 3, height - y);
            }
        }

        g.setPaint(majorTickColor);

        // draw major X ticks
        for (x = spacing - 1; x < width; x += spacing) {
            g.drawLine(x, height - majorTickLength, x, height);
        }

        // draw mid X ticks
        for (x = majorTickRadius - 1; x < width; x += spacing) {
            g.drawLine(x, height - midTickLength, x, height);
        }

        // draw major Y ticks
        for (y = height - spacing; y > 0; y -= spacing) {
            g.drawLine(0, y, majorTickLength - 1, y);
        }

        // draw mid Y ticks
        for (y = height - majorTickRadius; y > 0; y -= spacing) {
            g.drawLine(0, y, midTickLength - 1, y);
        }

        g.dispose();
    }

    private void drawMinorLines(Graphics graphics, int spacing, int width, int height) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setPaint(minorLineColor);

        // whole pixels.
        int x = spacing - 1;
        // Lines start one major interval from the left and bottom edges, matching the major ticks.
        int y = height - spacing;

        // draw vertical lines
        while (x < width) {
            g.drawLine(x, 0, x, height);
            x += spacing;
        }

        // draw horizontal lines
        while (y > 0) {
            g.drawLine(0, y, width, y);
            y -= spacing;
        }

        g.dispose();
    }

    private void drawLabels(Graphics graphics, int spacing, double gridSpacing, int width, int height) {
        // Labels show the spacing rounded to a whole number, so a spacing of 2.5 labels the ticks
        // 3, 6, 9.
        double roundedSpacing = Math.round(gridSpacing);
        int multiplier;
        Graphics2D g = (Graphics2D) graphics.create();
        // The multiplier takes the wider of the first label and the 13th, multiplies by 1.5 for a
        // gap, divides by the pixel spacing and rounds up, giving how many major ticks each label
        // spans: width 30 and spacing 20 give 45 / 20 = 2.25, so every third tick is labelled; the
        // result is never below 1.
        FontMetrics fontMetrics = g.getFontMetrics();
        // make sure consecutive ruler labels don't overlap when drawn
        multiplier = (int) Math.max(Math.ceil(Math.max(fontMetrics.stringWidth(numberFormat.format(roundedSpacing)),
                                                       fontMetrics.stringWidth(numberFormat.format(roundedSpacing * 13))) * 1.5d / spacing), 1);

        g.setColor(majorTickColor);

        // draw horizontal ruler labels
        for (int i = 1, x = spacing - 1; x < width; i += multiplier, x += multiplier * spacing) {
            String text = numberFormat.format(roundedSpacing * i);
            int w = fontMetrics.stringWidth(text);
            // Each label is centred on its tick and placed at height - 16, just above the 12-pixel
            // bottom bar.
            g.drawString(text, x - w / 2, height - 16);
        }

        // draw vertical ruler labels
        for (int i = 1, y = height - spacing; y > 0; i += multiplier, y -= multiplier * spacing) {
            String text = numberFormat.format(roundedSpacing * i);
            int w = fontMetrics.stringWidth(text);
            // labelY is moved up by half the text width so that, once rotated, the text is centred
            // on its tick.
            int labelY = y - w / 2;
            // A quarter turn about the text's anchor makes it run downward beside the left bar;
            // the rotation is undone before the next label so each one is placed in unrotated
            // coordinates.
            g.rotate(Math.PI / 2, 15, labelY);
            g.drawString(text, 15, labelY);
            g.rotate(-Math.PI / 2, 15, labelY);
        }

        g.dispose();
    }

    private double gridSpacing(double zoomLevel) {
        double val = this.parameterModel.get(MediaMeasurementParameter.GRID_SIZE);
        // A stored size of zero or less means the default for the zoom.
        return val > 0 ? val : GridSpacing.defaultSpacing(zoomLevel);
    }

    private ParameterListener<MeasurementStateParameter> stateObserver = new ParameterListener<MeasurementStateParameter>() {
        @Override
        public void parameterChanged(ParameterModel<MeasurementStateParameter> model, ParameterChange<MeasurementStateParameter> change) {
            // Only a visibility change triggers a repaint from the state model.
            if (change.contains(MeasurementStateParameter.GRID_VISIBLE)) {
                GridLayer.this.requestRepaint();
            }
        }
    };

    private ParameterListener<MediaMeasurementParameter> parameterObserver = new ParameterListener<MediaMeasurementParameter>() {

        @Override
        public void parameterChanged(ParameterModel<MediaMeasurementParameter> model, ParameterChange<MediaMeasurementParameter> change) {
            // Size and appearance are the only parameters from this model that paint reads.
            if (change.contains(MediaMeasurementParameter.GRID_SIZE)
                    || change.contains(MediaMeasurementParameter.GRID_APPEARANCE)) {
                GridLayer.this.requestRepaint();
            }
        }

    };

}
