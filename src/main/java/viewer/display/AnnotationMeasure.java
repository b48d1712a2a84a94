package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.ConnectedPolyPointShape;
import com.quatetix.mscope.common.media.annotation.Polygon;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Annotation measure class; calculates the area and perimeter of various annotation
 * objects.
 */
public class AnnotationMeasure {
	private static final Logger LOG = Logger.getLogger(AnnotationMeasure.class);
	public static final Pair<Double, Double> ZERO = new Pair<Double, Double>(0.0, 0.0);

	/**
	 * Gets a measure of the annotation's current perimeter and its accuracy.
	 * Note that certain shapes do not support a perimeter and thus
	 * the first value of the return type may be zero.
	 * @param an the annotation to measure
	 * @param layout the image layout
	 * @return a pair: The measure and a coefficient, usually between 0 and 1.0.
	 * Think of it as multiplying the measure by (1.0 +/- coef).
	 * For example, if (perimeter = 100.0 and confidence = 0.05), then 
	 * the perimeter is between 95 and 105.
	 */
	public static Pair<Double, Double> measure(Annotation an, ImageLayout layout) {
		// The first level must be a SlideZoomLevel; its size turns relative coordinates into
		// pixels and its magnification scales the result.
		ZoomLevel scale = layout.getFirstLevel();
		ImageSize trueImageSize = ((SlideZoomLevel)(layout.getFirstLevel())).getSize();
		AnnotationShape shape = an.getShape();
		switch (shape.getShapeType())
		{
			// Exact perimeter, so the error is 0. Example: x from 0.1 to 0.3 on a 1000-pixel-wide
			// image at magnification 0.5 gives w = 100.
			case 2:
				{
					com.quatetix.mscope.common.media.annotation.Rectangle rect = (com.quatetix.mscope.common.media.annotation.Rectangle) shape;
					double w = Math.abs(rect.getX2() - rect.getX1()) * trueImageSize.getWidth() * scale.getMagnification();
					double h = Math.abs(rect.getY2() - rect.getY1()) * trueImageSize.getHeight() * scale.getMagnification();
					double perim = 2.0 * (w + h);
					return new Pair<Double, Double>(perim, 0.0);
				}
			case 3:
				{
					com.quatetix.mscope.common.media.annotation.Oval oval = (com.quatetix.mscope.common.media.annotation.Oval) shape;
					double a = Math.abs(oval.getX2() - oval.getX1()) / 2.0 * trueImageSize.getWidth() * scale.getMagnification();
					double b = Math.abs(oval.getY2() - oval.getY1()) / 2.0 * trueImageSize.getHeight() * scale.getMagnification();
					return ellipseMeasure(a, b);
				}
			// The straight distance between the two end points, with no error term.
			case 5:
				{
					com.quatetix.mscope.common.media.annotation.Tape tape = (com.quatetix.mscope.common.media.annotation.Tape) shape;
					double x = Math.abs(tape.getX2() - tape.getX1()) * trueImageSize.getWidth() * scale.getMagnification();
					double y = Math.abs(tape.getY2() - tape.getY1()) * trueImageSize.getHeight() * scale.getMagnification();
					double peri = Math.sqrt(Math.pow(x, 2) + Math.pow(y,2));
					return new Pair<Double, Double>(peri, 0.0);
				}
			case 6:
			{
				return new Pair<Double, Double>(polygonPerimeter((com.quatetix.mscope.common.media.annotation.Polygon)shape, layout), 0.0);
			}
			case 9:
				return new Pair<Double, Double> (pathLength((com.quatetix.mscope.common.media.annotation.Polyline)shape, layout), 0.0);
			// Unsupported shape types all get the shared ZERO pair.
			default:
				return ZERO;
		} 
	}

	/**
	 * Gets a measure of the annotation's area
	 * @param an the annotation to measure
	 * @param layout the image layout
	 * @return double the area of the annotation
	 */
	public static double area(Annotation an, ImageLayout layout) {
		ZoomLevel scale = layout.getFirstLevel();
		ImageSize trueImageSize = ((SlideZoomLevel)(layout.getFirstLevel())).getSize();
		AnnotationShape shape = an.getShape();
		// Only these three types have an area; any other type gives 0.
		switch (an.getShape().getShapeType()) {
			case 6:
				return polygonArea((com.quatetix.mscope.common.media.annotation.Polygon)shape, layout);
			case 3:
				{
					com.quatetix.mscope.common.media.annotation.Oval oval = (com.quatetix.mscope.common.media.annotation.Oval) shape;
					double a = Math.abs(oval.getX2() - oval.getX1()) / 2.0 * trueImageSize.getWidth() * scale.getMagnification();
					double b = Math.abs(oval.getY2() - oval.getY1()) / 2.0 * trueImageSize.getHeight() * scale.getMagnification();
					// a and b are radii, so a 200 by 100 pixel oval gives π·100·50 ≈ 15708.
					return Math.PI * a * b;
				}
			case 2:
				com.quatetix.mscope.common.media.annotation.Rectangle rect = (com.quatetix.mscope.common.media.annotation.Rectangle) shape;
				double x = Math.abs(rect.getX2() - rect.getX1()) * trueImageSize.getWidth() * scale.getMagnification();
				double y = Math.abs(rect.getY2() - rect.getY1()) * trueImageSize.getHeight() * scale.getMagnification();
				return x * y;
			default:
				return 0.0; 
		}
	}

	/**
	 * Gets the perimeter of an ellipse and its error
	 * @param a the x radius
	 * @param b the y radius 
	 * @return a pair representing the perimeter and its precision (the 
	 * value times (1 +/- precision) is the perimeter plus or minus error)
	 */
	static Pair<Double, Double> ellipseMeasure(double a, double b) {
		// A flat ellipse gets neither a perimeter nor an error.
		if (a == 0 || b == 0) {
			return ZERO;
		}
		// the error factor depends on the ratio of the radii
		double ratio = a / b;
		double errorFactor;
		// Both ranges exclude their bounds. Example: a = 30, b = 40 gives ratio 0.75, so 5% error;
		// a ratio of 0.1 falls outside both and gives ZERO.
		if (ratio > 0.36 && ratio < 2.94) {
			errorFactor = 0.05;
		}
		else if (ratio > 0.12 && ratio < 10.77) {
			errorFactor = 0.1;
		}
		else {
			String str = String.format("The ratio of the sides of an ellipse must be greater than: %1$2.2f and less than: %2$2.2f in order to calculate the perimeter", 0.12, 10.77);
			LOG.debug(str);
			return ZERO;
		}

		// Uses the root-mean-square radius: a = 30, b = 40 gives 2π·√1250 ≈ 222.1.
		double perim = 2 * Math.PI * Math.sqrt(0.5 * ( Math.pow(a, 2) + Math.pow(b, 2) ));
		return new Pair<Double, Double>(perim, errorFactor);
	}

	/**
	 * Gets the length of a polyline
	 * @param shape the connected poly point shape
	 * @param layout the image layout
	 * @return the sum of the distances between consecutive points, scaled by the magnification
	 */
	static double pathLength(ConnectedPolyPointShape shape, ImageLayout layout) {
		double result = 0.0;
		SlideZoomLevel rL = (SlideZoomLevel) layout.getFirstLevel();
		ImageSize trueImageSize = rL.getSize();
		// Each segment is rounded to whole pixels before summing, and magnification is applied
		// once at the end. Fewer than two points give 0.
		Point2D.Double prevPoint = null;
		for (Point2D.Double pt : shape.getPoints()) {
			if (prevPoint != null) {
				result += pixelDistance(prevPoint, pt, trueImageSize);
			}
			prevPoint = pt;
		}
		
		return result * rL.getMagnification();
	}

	/**
	 * Gets the length of a polygon
	 * @param poly the polygon
	 * @param layout the image layout
	 * @return the perimeter
	 */
	static double polygonPerimeter(Polygon poly, ImageLayout layout) {
		double result = pathLength((ConnectedPolyPointShape) poly, layout);
		// Two points form one segment, so no closing edge is added for them.
		if (poly.hasAtLeast(3))	{
			// add the distance between the first and the last point
			SlideZoomLevel rL = (SlideZoomLevel) layout.getFirstLevel();
			result += rL.getMagnification() * pixelDistance(poly.getFirstPointIfAny(), poly.getLastPointIfAny(), rL.getSize());
		}
		return result;
	}

	/**
	 * Gets the area of the polygon annotation.
	 * @param poly the polygon
	 * @param layout the image layout
	 * @return the area of the polygon; 0 if the polygon is not closed or not simple
	 */
	static double polygonArea(Polygon poly, ImageLayout layout) {
		// Fewer than three points, or sides that cross, give 0.
		if (poly.hasAtLeast(3) && isSimple(poly)) {
			SlideZoomLevel rL = (SlideZoomLevel) layout.getFirstLevel();
			int imageW = rL.getSize().getWidth();
			int imageH = rL.getSize().getHeight();
			double areaSum = 0;
			Point2D.Double[] points = poly.getPointArray();
			int initialIndex = 0;
			int finalIndex = points.length;
			for (int ninit = initialIndex, nfin = initialIndex+1; nfin < finalIndex; ninit++, nfin++) {
				// shoelace formula
				areaSum += (points[ninit].getX() * imageW) * (points[nfin].getY() * imageH); 
				areaSum -= (points[nfin].getX() * imageW) * (points[ninit].getY() * imageH);
			}
			// Area scales with the square of magnification: 0.5 gives a factor of 0.25.
			areaSum *= 0.5 * Math.pow(rL.getMagnification(), 2);
			return Math.abs(areaSum);
		}
		else {
			return 0.0;
		}
	}

	/**
	 * Checks if the polygon is simple, meaning the polygon does not
	 * intersect itself anywhere 
	 * Uses O(n^2) algorithm with no optimization
	 * @param poly the annotation shape
	 * @return whether the shape is a simple closed shape
	 */
	static boolean isSimple(Polygon poly) {
		// Test that the sides do not intersect
		Point2D.Double [] corners = poly.getPointArray();
		int numCorners = corners.length;
		// Edges are consecutive corner pairs, each tested against later edges that are not its
		// direct neighbour. Fewer than four corners always count as simple. Relative coordinates
		// suffice, since scaling each axis does not change whether segments cross.
		for (int s1 = 0; s1 < numCorners - 3; s1++) {
			// For the first edge, edge numCorners - 2 is skipped as well.
			int startEdge = (s1 == 0) ? numCorners - 2 : numCorners - 1;
			for (int s2 = s1 + 2; s2 < startEdge; s2++) {
				if (Line2D.linesIntersect(corners[s1].getX(), corners[s1].getY(), corners[s1+1].getX(), corners[s1+1].getY(),
										 corners[s2].getX(), corners[s2].getY(), corners[s2+1].getX(), corners[s2+1].getY())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * err is relative, so the appended term is err * val: 100 with 0.05 prints "100∓5". A zero err
	 * adds nothing.
	 */
	public static String formatWithError(double val, double err, NumberFormat fmt) {
		StringBuilder buf = new StringBuilder(fmt.format(val));
		if (err != 0) {
			// the error is relative to the value
			buf.append("\u2213").append(fmt.format(err * val));
		}
		return buf.toString();
	}

	/**
	 * Points are relative coordinates and the result is rounded to an int. Example: (0, 0) to
	 * (0.003, 0.004) on a 1000 by 1000 image gives 5.
	 */
	public static int pixelDistance(Point2D.Double point1, Point2D.Double point2, ImageSize imageSize) {
		double deltaX = Math.abs((point2.getX() - point1.getX()) * imageSize.getWidth());
		double deltaY = Math.abs((point2.getY() - point1.getY()) * imageSize.getHeight());
		return (int) Math.round(Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));
	}
}
