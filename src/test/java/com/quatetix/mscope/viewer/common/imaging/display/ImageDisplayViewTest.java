package com.quatetix.mscope.viewer.common.imaging.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import viewer.display.ChangeListener3;
import viewer.display.ImageHolderBase;
import viewer.display.MutableValue;
import viewer.display.PaintedImagePosition;

class ImageDisplayViewTest {

    /** The measurement component adds its grid renderer as soon as the page's display is made, off the event thread. */
    @Test
    void aRendererAddedAsTheDisplayIsMadeIsPainted() {
        final List<String> painted = new ArrayList<String>();
        ImageDisplayView view = new ImageDisplayView(
            new ImageHolderBase<PaintedImagePosition>(null, PaintedImagePosition.EMPTY),
            new MutableValue<Color>(Color.BLACK));
        view.addRenderer(new ImageRenderer() {
            @Override
            public void paint(Graphics2D graphics, ImageSize imageSize, PaintedImagePosition renderStyle) {
                painted.add("grid " + imageSize.getWidth());
            }

            @Override
            public boolean supports(RenderingTarget renderingTarget) {
                return true;
            }

            @Override
            public void addListener(ChangeListener3<ImageRenderer> listener) {
            }

            @Override
            public void removeListener(ChangeListener3<ImageRenderer> listener) {
            }

            @Override
            public void destroy() {
            }
        });
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        view.getOverlayRenderer().paint(image.createGraphics(), new ImageSize(40, 30), PaintedImagePosition.EMPTY,
            RenderingTarget.SCREEN);
        assertEquals(1, painted.size());
        view.destroy();
    }

    /** A display made before its producer has painted anything: no position yet. */
    @Test
    void aDisplayIsMadeBeforeAnyImageIsPainted() {
        ImageDisplayView view = new ImageDisplayView(
            new ImageHolderBase<PaintedImagePosition>(null, null),
            new MutableValue<Color>(Color.BLACK));
        assertEquals(new ImageSize(), view.getContentView().getImageSize());
        view.destroy();
    }
}
