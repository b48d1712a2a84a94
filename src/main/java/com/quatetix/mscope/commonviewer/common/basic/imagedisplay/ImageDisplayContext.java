package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import viewer.display.ImageProducer;
import viewer.display.ImageSlideSet;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;

import java.text.NumberFormat;

/**
 * The read-only context for displaying images.
 */
public interface ImageDisplayContext extends ImageSlideSet {
    ImageProducer<PaintedImagePosition> getImageStream();

    ObservableValue<PaintedImagePosition> getImages();

    /**
     * @return distance formatter used for the current measurement units
     */
    NumberFormat getDistanceFormat();

    /**
     * @return area formatter used for the current measurement units
     */
    NumberFormat getAreaFormat();

    /**
     * Painter for this context's images. ImagePainter.NO_OP is the implementation that draws
     * nothing.
     */
    ImagePainter getPainter();
}
