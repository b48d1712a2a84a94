/*
 * Keeps an ordered list of points in relative coordinates plus two derived caches: a lazily
 * computed bounding box and a point array built by the subclass. Each method here that edits the
 * list then calls refreshCache, so bounds, reference location and point array follow the latest
 * such edit. Equality rests on the point list alone.
 */
package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract class that can be used as a base for any annotation shape
 * consisting of a list of points described by relative locations (like
 * polylines, polygons, etc.).<br/>
 * This class internally maintains two caches used to speed up common
 * operations: a {@link #pointArray cached array} of {@link Point2D} and
 * a {@link #cachedBounds cached Bounds} object.
 */
public abstract class PolyPointShape extends AbstractAnnotationShape {

	/**
	 * Copy-on-write, so the bounds loop iterates over a snapshot, and each add copies the backing
	 * array.
	 */
	private List<Point2D.Double> points = new CopyOnWriteArrayList<Point2D.Double>();
	protected List<Point2D.Double> pointsView = Collections.unmodifiableList(points);

	private transient volatile Bounds cachedBounds = Bounds.EMPTY;
	private transient volatile Point2D.Double[] pointArray = new Point2D.Double[0];

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		return getRelativeBoundingArea();
	}

	private Bounds getRelativeBoundingArea() {
		Bounds naturalBounds = cachedBounds;
		// Bounds.EMPTY doubles as the not-computed marker, so an empty list stays uncached and is
		// rescanned on every call.
		if (naturalBounds == Bounds.EMPTY) {
			// Example: points (0.2, 0.3) and (0.6, 0.1) give minX 0.2, maxX 0.6, minY 0.1 and maxY
			// 0.3, hence bounds at (0.2, 0.1) sized 0.4 by 0.2.
			double minX = 1d, minY = 1d, maxX = 0d, maxY = 0d;
			if (!points.isEmpty()) {
				for (Point2D.Double p : points) {
					minX = Math.min(minX, p.getX());
					maxX = Math.max(maxX, p.getX());
					minY = Math.min(minY, p.getY());
					maxY = Math.max(maxY, p.getY());
				}
				if (minX <= maxX && minY <= maxY) {
					naturalBounds = new Bounds(minX, minY, maxX - minX, maxY - minY);
				}
			}
			cachedBounds = naturalBounds;
		}
		return naturalBounds;
	}

	public List<Point2D.Double> getPoints() {
		return points;
	}

	public Point2D.Double getFirstPointIfAny() {
		return !points.isEmpty() ? points.get(0) : null;
	}

	public Point2D.Double getLastPointIfAny() {
		return !points.isEmpty() ? points.get(points.size() - 1) : null;
	}


	public boolean hasAtLeast(final int n) {
		return points.size() >= n;
	}

	public int getPointCount() {
		return points.size();
	}

	public Point2D.Double[] getPointArray() {
		return pointArray;
	}

	public void addPoint(final Point2D.Double point) {
		points.add(point);
		refreshCache();
	}

	public boolean removePoint(final Point2D.Double point) {
		// Removes the first point with equal coordinates, and refreshes the caches even when
		// nothing matched.
		final boolean removed = points.remove(point);
		refreshCache();
		return removed;
	}

	public boolean removeLastPoint() {
		if (!points.isEmpty()) {
			points.remove(points.size() - 1);
			refreshCache();
			return true;
		}
		return false;
	}

	public void setPoints(final List<Point2D.Double> points) {
		this.points.clear();
		this.points.addAll(points);
		refreshCache();
	}

	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		return Collections.emptyMap();
	}

	@Override
	public RelativeLocation getReferenceLocation() {
		return getRelativeBoundingArea().getLocation();
	}

	protected abstract Point2D.Double[] computePointArray();

	protected void copyPointsTo(final PolyPointShape shape) {
		// Each copy goes through addPoint, so the target shape refreshes its caches once per
		// point.
		for (Point2D.Double p : getPoints()) {
			// clone points
			shape.addPoint(new Point2D.Double(p.getX(), p.getY()));
		}
	}

	/**
	 * Refresh both point array and bounds rectangle.
	 */
	public void refreshCache() {
		// Only the bounds are reset here; they are rebuilt lazily on the next request, while the
		// point array is rebuilt at once from the subclass.
		this.cachedBounds = Bounds.EMPTY;
		pointArray = computePointArray();
	}

	protected void insertPoint(final int insertionIndex, final Point2D.Double point) {
		points.add(insertionIndex, point);
		refreshCache();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || o instanceof PolyPointShape == false) return false;
		// Ignores base-class state and the concrete class: equal points in equal order make two
		// shapes equal.
		return ObjectUtils.equalsSafe(((PolyPointShape) o).points, points);
	}

}
