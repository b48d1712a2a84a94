package com.quatetix.mscope.viewer.common.imaging.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

import viewer.display.ConstantValue;
import viewer.display.ImageBufferSource;
import viewer.display.ImageOperation;
import viewer.display.PaintedImagePosition;
import viewer.display.PaintedImagePositionImpl;
import viewer.display.RequestedImagePosition;
import viewer.display.VirtualSlideFactory;

class StatusPositionTest {

    @Test
    void thePointerOverThePaintedViewportIsTheStatusBarPosition() {
        // a 800x600 viewport painted from a level of 100x100 pixels (a slide seen at a low magnification)
        ImageBufferSource image = new ImageBufferSource();
        image.renderInto(new ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition>() {
            @Override
            public PaintedImagePosition apply(BufferedImage buffer, RequestedImagePosition request,
                                              PaintedImagePosition lastPainted) {
                return new PaintedImagePositionImpl(VirtualSlideFactory.DEFAULT_LEVEL, RelativeLocation.ORIGIN,
                    MediaSource.NONE, new ImageSize(800, 600), true);
            }
        }, RequestedImagePosition.NO_POSITION, new ImageSize(800, 600));
        InteractiveImageDisplay display = new InteractiveImageDisplay(image, new ConstantValue<Color>(Color.BLACK));
        JComponent content = display.getDisplayComponent();
        content.setSize(800, 600);
        BufferedImage screen = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = screen.createGraphics();
        content.paint(g);
        g.dispose();

        // beyond the level's 100 pixels, within the painted viewport
        content.dispatchEvent(new MouseEvent(content, MouseEvent.MOUSE_MOVED, 0L, 0, 400, 300, 0, false));
        DisplayState hover = display.getHoverState().getValue();
        assertNotSame(DisplayState.EMPTY, hover);
        assertEquals(400, hover.getOrigin().getX());

        content.dispatchEvent(new MouseEvent(content, MouseEvent.MOUSE_MOVED, 0L, 0, 900, 300, 0, false));
        assertEquals(DisplayState.EMPTY, display.getHoverState().getValue());
        display.destroy();
    }
}
