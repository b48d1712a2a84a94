package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import viewer.display.ChangeListener3;
import viewer.display.ListenerSource;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;

import java.awt.Graphics2D;

/**
 * Base interface for image rendering plug-ins
 */
public interface ImageRenderer extends ListenerSource<ChangeListener3<ImageRenderer>>, Destroyable {
    /**
     * Paints onto the destination.
     * @param graphics the destination
     * @param imageSize the size of the content
     * @param renderStyle the current render style
     */
    void paint(Graphics2D graphics, ImageSize imageSize, PaintedImagePosition renderStyle);

    /**
     * Used to determine whether this {@link ImageRenderer} supports a particular {@link RenderingTarget}.
     * @return true, if this {@link ImageRenderer} supports the given {@link RenderingTarget}.
     */
    boolean supports(RenderingTarget renderingTarget);

}
