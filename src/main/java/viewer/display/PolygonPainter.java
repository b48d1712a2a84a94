/*
 * Renders polygon annotations by replacing PolylineRenderer's stroke step with a closed outline
 * drawn from the java.awt.Polygon the shape is cast to.
 */
package viewer.display;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.text.NumberFormat;

/**
 * A painter that draws a polygon
 */
public class PolygonPainter extends PolylineRenderer {

    public PolygonPainter(NumberFormat areaFormat, NumberFormat displayFormat) {
        super(areaFormat, displayFormat);
    }

    @Override
    protected void drawStroke(final Graphics2D g, final Shape shape) {
        final Polygon polygon = (Polygon) shape;
        // An empty polygon draws nothing.
        if (polygon.npoints > 0) {
            g.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
        }
    }
}
