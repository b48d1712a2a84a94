/*
 * Holds the image region seen at one zoom level, together with the highlight color and the alpha
 * to draw it with. The area starts as the outline of the painted position and is grown in place by
 * addArea. getArea hands out that same mutable Area.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import viewer.display.PaintedImagePosition;
import viewer.display.PositionUtils;
import viewer.display.ZoomLevel;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class TraceShape {
    TraceShape(PaintedImagePosition position, float alpha) {
        this.area = createArea(position);
        this.pageSize = position.getLayout().getZoom();
        this.alpha = alpha;
    }

    public Color getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }

    public void addArea(Area area) {
        this.area.add(area);
    }

    public Area getArea() {
        return area;
    }

    private static Area createArea(PaintedImagePosition position) {
        // With the NONE media source mode, the painted view bounds give an axis-aligned rectangle.
        // Otherwise a polygon through the position's four corner points is built.
        if (position.getMode() == MediaSource.NONE) {
            Bounds bounds = position.getPaintedView();
            return new Area(new Rectangle2D.Double(bounds.getX(),
                    bounds.getY(),
                    bounds.getWidth(),
                    bounds.getHeight()));
        } else {
            // Outline of the visible corners, closed by repeating the first one.
            EtsImage image = new EtsImage();
            image.addPoint(PositionUtils.originOf(position));
            image.addPoint(PositionUtils.topRightOf(position));
            image.addPoint(PositionUtils.bottomRightOf(position));
            image.addPoint(PositionUtils.bottomLeftOf(position));
            image.addPoint(PositionUtils.originOf(position));
            return new Area(image);
        }
    }

    /**
     * Every shape shares one fixed highlight color.
     */
    private final Color color = highlightColor;
    private final Area area;
    private final float alpha;
    private final ZoomLevel pageSize;

    private static final Color highlightColor = new Color(82, 137, 144);
}
