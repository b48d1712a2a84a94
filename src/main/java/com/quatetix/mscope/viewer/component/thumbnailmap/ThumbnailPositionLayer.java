/*
 * Outlines the painted view of the current position as a white-and-black box on the thumbnail's
 * base graphics. It repaints whenever the position observable changes. The constructor subscribes
 * to that observable, and destroy unsubscribes before the base teardown runs.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.ImageLayerBase;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideContext2;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.view.ComponentPainter;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws the painted view of the current image position as a box on the overlay.
 *
 */
public class ThumbnailPositionLayer extends ImageLayerBase
        implements ValueListener<PaintedImagePosition> {

    private final ObservableValue<PaintedImagePosition> positionProvider;

    public ThumbnailPositionLayer(ObservableValue<PaintedImagePosition> positionProvider) {
        this.positionProvider = positionProvider;

        positionProvider.addListener(this);
    }

    @Override
    public void destroy() {
        try {
            positionProvider.removeListener(this);
        } finally {
            // The finally block runs the base teardown even if unsubscribing throws.
            super.destroy();
        }
    }

    @Override
    public void paint(Graphics2D base, Graphics2D content, Graphics2D overlay, SlideContext2 painter) {
        PaintedImagePosition position = positionProvider.getValue();

        // The thumbnail image's width and height are passed to paintBox along with the painted
        // view.
        ImageSize size = painter.getImage().getSize();

        // Painting on a copy keeps colour changes off the shared base graphics.
        Graphics2D g2 = (Graphics2D)base.create();
        ComponentPainter.paintBox(position.getPaintedView(), Color.WHITE, Color.BLACK, size.getWidth(), size.getHeight(), g2);
        g2.dispose();
    }

    @Override
    public String getName() {
        return "position";
    }

    @Override
    public void valueChanged(ObservableValue<PaintedImagePosition> observable, PaintedImagePosition value) {
        // The delivered value is ignored; paint reads the latest position from the provider again.
        repaint();
    }
}
