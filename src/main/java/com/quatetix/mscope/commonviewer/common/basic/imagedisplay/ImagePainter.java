/*
 * Declares a painting callback that draws onto a Graphics2D for a given content size, painted
 * position and rendering target.
 */
package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;

import java.awt.Graphics2D;

public interface ImagePainter {
    /**
     * A shared painter that draws nothing, for use where a painter is required but nothing should
     * be painted.
     */
    ImagePainter NO_OP = new ImagePainter() {
        @Override
        public void paint(Graphics2D graphics, ImageSize imageSize, PaintedImagePosition renderStyle, RenderingTarget renderingTarget) {
        }
    };

    void paint(Graphics2D graphics, ImageSize imageSize, PaintedImagePosition renderStyle, RenderingTarget renderingTarget);
}
