package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.ConnectedPolyPointShape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.ConnectedPolyPointAnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.PolyPointAnnotationModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

/**
 * Responsible for rendering annotations built from connected points.
 */
public abstract class PolylineRenderer extends ShapeRenderer {

    public PolylineRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    protected Shape createShape(final Annotation annotation, final SlideContext2 viewContext) {
        // Relative points are scaled and rounded to pixels: (0.25,0.5) on 1000x800 gives
        // (250,400). A java.awt.Polygon closes itself when drawn.
        final ConnectedPolyPointShape polyShape = (ConnectedPolyPointShape) annotation.getShape();
        final Iterable<Point2D.Double> points = polyShape.getPoints();
        final Polygon shape = new Polygon();
        final ImageSize size = viewContext.getImage().getSize();
        for (Point2D.Double point : points) {
            shape.addPoint((int) Math.round(point.getX() * size.getWidth()), (int) Math.round(point.getY() * size.getHeight()));
        }
        return shape;
    }

    /**
     * Draws the vertex markers, the highlighted pending edge and the points.
     *
     * @param adapter      the adapter managing the annotation model of interest
     * @param viewContext  the image coordinates details
     * @param graphics     the graphics context to use for drawing operations
     */
    @Override
    protected void drawVertexMarkers(final AnnotationModel adapter, final SlideContext2 viewContext, final Graphics graphics) {
        // Order is handle circles, then the pending-edge highlight, then the points painted on
        // top.
        super.drawVertexMarkers(adapter, viewContext, graphics);
        // The adapter must be both a ConnectedPolyPointAnnotationModel and a
        // PolyPointAnnotationModel, or a cast fails.
        drawPolygonEdges((ConnectedPolyPointAnnotationModel) adapter, viewContext, graphics);
        AnnotationPointPainter.paintPoints((PolyPointAnnotationModel) adapter, viewContext, graphics);
    }

    /**
     * Draws the pending polygon edge highlighted, with the correct width and color.
     *
     * @param adapter      the adapter managing the annotation model of interest
     * @param viewContext  the image coordinates details
     * @param graphics     the graphics context to use for drawing operations
     */
    protected void drawPolygonEdges(final ConnectedPolyPointAnnotationModel adapter, final SlideContext2 viewContext, final Graphics graphics) {
        // The fully qualified name avoids a clash with java.awt.Polygon. The shape must be that
        // annotation Polygon type.
        final com.quatetix.mscope.common.media.annotation.Polygon annotation = (com.quatetix.mscope.common.media.annotation.Polygon) adapter.getAnnotation().getShape();
        final ImageSize size = viewContext.getImage().getSize();
        final Pair<Point2D.Double, Point2D.Double> pendingSegment = adapter.getPendingSegment();
        // firstPoint and lastPoint are kept so the closing edge from the last point back to the
        // first is checked too. With no points, both stay null and nothing is drawn.
        Point2D.Double firstPoint = null;
        Point2D.Double lastPoint = null;
        // Each point is paired with the one before it. On the first pass the predecessor is null,
        // so that call draws nothing.
        for (Point2D.Double pt : annotation.getPoints()) {
            if (firstPoint == null) {
                firstPoint = pt;
            }
            drawHighlightedEdge(pt, lastPoint, pendingSegment, adapter, size, graphics);
            lastPoint = pt;
        }
        // the "last segment" also needs to be checked for highlighting
        drawHighlightedEdge(firstPoint, lastPoint, pendingSegment, adapter, size, graphics);
    }

    /**
     * An edge matches the pending segment in either direction, compared with equals; any null
     * skips drawing.
     */
    protected static void drawHighlightedEdge(final Point2D.Double pt1, final Point2D.Double pt2, final Pair<Point2D.Double, Point2D.Double> pendingSegment, final AnnotationModel adapter, final ImageSize size, final Graphics graphics) {
        // unique cases: pt1 or pt2 is null; plus, also check for both vertices to match
        if (pt2 != null && pt1 != null && pendingSegment != null && ((pt2.equals(pendingSegment.first) && pt1.equals(pendingSegment.second)) || (pt2.equals(pendingSegment.second) && pt1.equals(pendingSegment.first)))) {
            final Annotation annotation = adapter.getAnnotation();
            final Graphics2D g2d = (Graphics2D) graphics.create();
            // show the edge first with a basic color at an increased line width
            g2d.setPaint(Color.GREEN);
            // The green stroke is 2 wider and is then covered by the line colour, leaving a
            // 1-pixel green margin each side. Width 3 gives green at 5, then colour at 3.
            g2d.setStroke(new BasicStroke(annotation.getLineWidth() + 2));
            // The segment's relative ends are scaled and rounded like the polygon vertices, so the
            // highlight lies on the drawn edge.
            g2d.drawLine((int) Math.round(pendingSegment.first.x * size.getWidth()), (int) Math.round(pendingSegment.first.y * size.getHeight()),
                    (int) Math.round(pendingSegment.second.x * size.getWidth()), (int) Math.round(pendingSegment.second.y * size.getHeight()));
            // now change to the actual line color at the proper width
            g2d.setPaint(new Color(annotation.getLineColor()));
            g2d.setStroke(new BasicStroke(annotation.getLineWidth()));
            g2d.drawLine((int) Math.round(pendingSegment.first.x * size.getWidth()), (int) Math.round(pendingSegment.first.y * size.getHeight()),
                    (int) Math.round(pendingSegment.second.x * size.getWidth()), (int) Math.round(pendingSegment.second.y * size.getHeight()));
            g2d.dispose();
        }
    }
}
