package com.quatetix.mscope.common.media.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class AnnotationShapeTest {

    private static final ImageSize SIZE = new ImageSize(1000, 500);

    private static Rectangle rectangle(double x1, double y1, double x2, double y2) {
        Rectangle r = new Rectangle();
        r.setX1(x1);
        r.setY1(y1);
        r.setX2(x2);
        r.setY2(y2);
        return r;
    }

    @Test
    void boxShapesAreHitInsideAndNearTheOutlineFollowTheirRotationAndResizeByTheDraggedCorner() {
        Rectangle r = rectangle(0.1, 0.2, 0.3, 0.6); // pixels 100..300 x 100..300
        assertTrue(r.contains(SIZE, new MediaOrigin(200, 200), 1));
        assertTrue(r.contains(SIZE, new MediaOrigin(304, 200), 1));
        assertFalse(r.contains(SIZE, new MediaOrigin(320, 200), 1));
        assertEquals(new Bounds(0.1, 0.2, 0.2, 0.4), r.getBounds(SIZE));

        // turned by 45 degrees, the box spanned by its corners (100,200) and (300,200) is a diamond about (200,200)
        Rectangle d = rectangle(0.1, 0.4, 0.3, 0.4);
        d.setRotation(Math.PI / 4);
        assertTrue(d.contains(SIZE, new MediaOrigin(200, 290), 1));
        assertFalse(d.contains(SIZE, new MediaOrigin(290, 290), 1));

        // dragging one corner leaves the opposite one in place
        Rectangle s = rectangle(0.1, 0.2, 0.3, 0.6);
        s.resize(new RelativeLocation(0.5, 0.8), AnnotationShape.Direction.X2Y2, SIZE);
        assertEquals(new RelativeLocation(0.1, 0.2), s.getFirstPoint());
        assertEquals(new RelativeLocation(0.5, 0.8), s.getSecondPoint());
        s.resize(new RelativeLocation(0.0, 0.9), AnnotationShape.Direction.X1Y2, SIZE);
        assertEquals(0.0, s.getX1(), 1e-9);
        assertEquals(0.9, s.getY2(), 1e-9);
        assertEquals(0.2, s.getY1(), 1e-9);
        assertEquals(0.5, s.getX2(), 1e-9);

        Oval o = new Oval();
        o.setX2(0.2);
        o.setY2(0.4); // ellipse in 0..200 x 0..200
        assertTrue(o.contains(SIZE, new MediaOrigin(100, 100), 1));
        assertFalse(o.contains(SIZE, new MediaOrigin(10, 10), 1));
        o.translate(0.1, 0.1);
        assertEquals(new RelativeLocation(0.1, 0.1), o.getFirstPoint());
    }

    @Test
    void polygonsCloseFromThreePointsSplitSegmentsAndAreHitInsideOrOnAnEdge() {
        Polygon p = new Polygon();
        Point2D.Double a = new Point2D.Double(0.1, 0.2);
        Point2D.Double b = new Point2D.Double(0.3, 0.2);
        Point2D.Double c = new Point2D.Double(0.3, 0.6);
        p.addPoint(a);
        p.addPoint(b);
        assertFalse(p.isDrawn());
        assertEquals(2, p.getPointArray().length);
        p.addPoint(c);
        assertTrue(p.isDrawn());
        assertSame(a, p.getPointArray()[3]);

        assertTrue(p.contains(SIZE, new MediaOrigin(250, 200), 1)); // inside the triangle
        assertFalse(p.contains(SIZE, new MediaOrigin(120, 280), 1)); // beyond the hypotenuse
        assertSame(b, p.getSegmentAt(new MediaOrigin(300, 200), SIZE, 1).first);
        assertSame(c, p.getSegmentAt(new MediaOrigin(300, 200), SIZE, 1).second);
        assertNull(p.getSegmentAt(new MediaOrigin(900, 400), SIZE, 1));

        Point2D.Double mid = new Point2D.Double(0.3, 0.4);
        p.setSegment(b, c, mid);
        assertEquals(2, p.getPoints().indexOf(mid));
        Point2D.Double closing = new Point2D.Double(0.2, 0.4);
        p.setSegment(c, a, closing);
        assertEquals(4, p.getPoints().indexOf(closing));

        p.translate(0.1, 0.0);
        assertEquals(0.2, a.getX(), 1e-9);
        assertEquals(new Bounds(0.2, 0.2, 0.2, 0.4).getLocation(), p.getReferenceLocation());
    }

    @Test
    void fixedShapesKeepTheirPixelSizeAndFollowTheDraggedHandle() {
        FixArrowShape arrow = new FixArrowShape();
        arrow.setTargetLocation(new RelativeLocation(0.5, 0.5)); // (500,250)
        arrow.resize(new RelativeLocation(0.5, 0.7), AnnotationShape.Direction.X2Y2, SIZE); // tail at (500,350)
        assertEquals(100, arrow.getLength());
        assertEquals(Math.PI / 2, arrow.getDirection(), 1e-9);
        assertTrue(arrow.contains(SIZE, new MediaOrigin(502, 300), 1));
        assertFalse(arrow.contains(SIZE, new MediaOrigin(540, 300), 1));
        // the same arrow on an image shown twice as large keeps its length in pixels
        Bounds larger = arrow.getBounds(new ImageSize(2000, 2000));
        assertEquals(0.5, larger.getY(), 1e-9);
        assertEquals(0.05, larger.getHeight(), 1e-9);

        FixPointShape marker = new FixPointShape();
        marker.setTargetLocation(new RelativeLocation(0.1, 0.2)); // (100,100)
        marker.resize(new RelativeLocation(0.13, 0.28), SIZE); // 50 px away
        assertEquals(50, marker.getLength());
        assertEquals(new MediaOrigin(135, 135), marker.getBoundsPoint(SIZE));
        assertTrue(marker.contains(SIZE, new MediaOrigin(130, 100), 1));
        assertFalse(marker.contains(SIZE, new MediaOrigin(150, 150), 1));
    }

    @Test
    void aCopiedAnnotationOwnsItsShapeAndEqualityIgnoresTheMeasurements() {
        Annotation original = new Annotation();
        original.setTitle("cell");
        original.setShape(rectangle(0.1, 0.1, 0.2, 0.2));
        Annotation copy = new Annotation();
        copy.copyFrom(original);
        assertEquals(original, copy);
        assertNotSame(original.getShape(), copy.getShape());

        original.setArea(12.5);
        assertEquals(original, copy);
        original.getShape().translate(0.1, 0);
        assertFalse(original.equals(copy));
        assertTrue(original.contains(new RelativeLocation(0.25, 0.15), SIZE));
        assertFalse(copy.contains(new RelativeLocation(0.25, 0.15), SIZE));
    }
}
