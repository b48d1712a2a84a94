/*
 * Holds one mouse point in viewport pixels together with the display's painted-image position, and
 * derives from them the point's layer-pixel location (through the display transform), its location
 * relative to the layer, its raw viewport origin and its location offset by the painted rectangle.
 * Each derived value is computed on first request and kept in a transient field, so later calls
 * return the same object. Changes made afterwards to the Point or the display do not alter a value
 * already cached.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

import java.awt.Point;

public class MousePosition implements DisplayState
{
    private final Point mousePosition;
    private final PaintedImagePosition imageDisplay;
    /**
     * Lazily filled caches where null means not yet computed; transient keeps them out of Java
     * serialization.
     */
    private transient MediaOrigin absoluteLayerLocation;
    private transient RelativeLocation relativeImageLocation;
    private transient MediaOrigin viewportLocation;


    public MousePosition(Point mousePosition, PaintedImagePosition imageDisplay)
    {
        this.mousePosition = mousePosition;
        this.imageDisplay = imageDisplay;
    }

    // Mouse position mapped through the display transform into layer pixels.
    @Override
    public MediaOrigin getAbsoluteLayerLocation()
    {
        if (absoluteLayerLocation == null)
        {
            absoluteLayerLocation =
                    imageDisplay.getTransform().transform(mousePosition);
        }
        return absoluteLayerLocation;
    }

    @Override
    public RelativeLocation getLocation()
    {
        if (relativeImageLocation == null)
        {
            // Built from the transformed layer location and the layout size from getLayerSize, so
            // the first call here also fills absoluteLayerLocation.
            relativeImageLocation = new RelativeLocation(getAbsoluteLayerLocation(), getLayerSize());
        }
        return relativeImageLocation;
    }

    public ImageSize getLayerSize()
    {
        return imageDisplay.getLayout().getSize();
    }

    // The raw mouse position within the viewport.
    @Override
    public MediaOrigin getOrigin()
    {
        if (viewportLocation == null)
        {
            viewportLocation = new MediaOrigin(mousePosition.x, mousePosition.y);
        }
        return viewportLocation;
    }

    /**
     * Reads the display's own layer size, whereas getLayerSize reads the layout size;
     * getRelativeBoundingBoxLocation uses this one.
     */
    @Override
    public ImageSize getSize()
    {
        return imageDisplay.getLayerSize();
    }

    private transient RelativeLocation relativeBoundingBoxLocation = null;

    public RelativeLocation getRelativeBoundingBoxLocation()
    {
        if (relativeBoundingBoxLocation == null)
        {
            relativeBoundingBoxLocation = new RelativeLocation(getAbsoluteBoundingBoxLocation(), imageDisplay.getLayerSize());
        }
        return relativeBoundingBoxLocation;
    }

    private transient MediaOrigin absoluteBoundingBoxLocation = null;

    public MediaOrigin getAbsoluteBoundingBoxLocation()
    {
        if (absoluteBoundingBoxLocation == null)
        {
            // Offsets the raw point by the painted rectangle's corner: with the rectangle at (100,
            // 50) and the mouse at (12, 40), the result is (112, 90).
            absoluteBoundingBoxLocation = new MediaOrigin(imageDisplay.getPaintedRect().getX() + mousePosition.x,
                                                                                          imageDisplay.getPaintedRect().getY() + mousePosition.y);
        }
        return absoluteBoundingBoxLocation;
    }

    @Override
    public String toString()
    {
        // Calls every getter, so printing an instance fills all five caches.
        final StringBuilder sb = new StringBuilder();
        sb.append("MousePositionImpl {");
        sb.append("mousePosition: (")
          .append(mousePosition.x).append(", ")
          .append(mousePosition.y).append("), ");
        sb.append("absoluteLayerPixelLocation: ").append(getAbsoluteLayerLocation());
        sb.append(", absoluteBoundingBoxLocation: ").append(getAbsoluteBoundingBoxLocation());
        sb.append(", viewportLocation: ").append(getOrigin());
        sb.append(", relativeImageLocation: ").append(getLocation());
        sb.append(", relativeBoundingBoxLocation: ").append(getRelativeBoundingBoxLocation());
        sb.append('}');
        return sb.toString();
    }
}
