package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import viewer.display.Action2;
import viewer.display.ImageFilter;
import viewer.display.ImageOverlay;
import viewer.display.ImageProducer;
import viewer.display.ImageRenderer2;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.InteractionMode;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;

import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * An image display that features extend: mouse listeners, overlay components, key bindings, filters and
 * tooltips. Each addition returns the {@link ActionResult} that removes it again.
 */
public interface InteractiveImageDisplayContext {

    /** Whether the display shows an image. */
    enum State {
        /** No image is shown. */
        NO_IMAGE,
        /** An image is shown. */
        IMAGE
    }

    /** When an overlay component is shown. */
    enum VisibilityOption {
        /** Always shown. */
        SHOW_ALWAYS,
        /** Hidden while the pointer is over it, so that it does not hide the image. */
        HIDE_ON_MOUSE_OVER,
        /** Shown while the pointer is near its place at the edge of the display. */
        SHOW_ON_AT_CORNER
    }

    ActionResult addImageMouseListener(ImageDisplayMouseListener listener);

    ActionResult addOverlay(String name, JComponent component, OverlayComponentPosition position,
                            VisibilityOption visibility);

    ActionResult bindKey(KeyStroke keyStroke, Action2 action);

    ActionResult addFilter(ImageFilter filter);

    ActionResult addOverlay(ImageOverlay overlay);

    ActionResult addRenderer(ImageRenderer renderer);

    ActionResult addTooltipProvider(ImageDisplayListener tooltipProvider);

    /**
     * @return the pointer position over the display, {@link DisplayState#EMPTY} when outside
     */
    ObservableValue<DisplayState> getDisplayState();

    /**
     * @return the position of the image as it is painted
     */
    ObservableValue<PaintedImagePosition> getImagePositionProvider();

    /**
     * @return the producer of the displayed image
     */
    ImageProducer<PaintedImagePosition> getImageProducer();

    ImageRenderer2 getRenderer();

    /**
     * @return the painter of the overlays over the image
     */
    ImagePainter getImagePainter();

    /**
     * @return the format of distances in the current measurement unit
     */
    NumberFormat getDistanceFormat();

    /**
     * @return the format of areas in the current measurement unit
     */
    NumberFormat getAreaFormat();

    void requestFocus();

    /**
     * @param cursorType a {@link java.awt.Cursor} type
     */
    void setCursor(int cursorType);

    ActionResult setMode(InteractionMode mode);

    InteractionMode getMode();

    ObservableValue<State> getState();
}
