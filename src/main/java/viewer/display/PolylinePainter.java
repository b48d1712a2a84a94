/*
 * Renders open polyline annotations: the stroke is drawn as an unclosed polyline. Edge
 * highlighting walks the shape's points in order and hands each point, with its predecessor, the
 * model's pending segment and the display size, to drawHighlightedEdge.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.annotation.ConnectedPolyPointShape;
import com.quatetix.mscope.viewer.component.annotations.model.ConnectedPolyPointAnnotationModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

/**
 * A painter that draws a polyline
 */
public class PolylinePainter extends PolylineRenderer {

    public PolylinePainter(NumberFormat areaFormat, NumberFormat displayFormat) {
        super(areaFormat, displayFormat);
    }

    @Override
    protected void drawStroke(final Graphics2D g, final Shape shape) {
        // The shape must be a java.awt.Polygon; its arrays are drawn without joining the last
        // point back to the first.
        final Polygon polygon = ((Polygon) shape);
        g.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
    }

    @Override
    protected void drawPolygonEdges(ConnectedPolyPointAnnotationModel annotationModel,
            SlideContext2 slideContext, Graphics g) {
        final ImageSize displaySize = slideContext.getImage().getSize();
        final Pair pendingSegment = annotationModel.getPendingSegment();
        // Null for the first point, so the first call gets no predecessor. No edge is formed from
        // the last point back to the first.
        Point2D.Double lastPoint = null;
        for(Point2D.Double point : ((ConnectedPolyPointShape) annotationModel.getAnnotation()
                .getShape()).getPoints()) {
            drawHighlightedEdge(point, lastPoint, pendingSegment, annotationModel, displaySize, g);
            lastPoint = point;
        }
    }
}
