/*
 * A handle on a single annotation point that can be moved to a relative location.
 */
package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;

interface PointHandle {
	/**
	 * Sentinel for "no handle". It ignores moves and always reports a fixed (0, 0) point, and
	 * callers test for it by identity.
	 */
	PointHandle NONE = new PointHandle() {
		private final Point2D.Double point = new Point2D.Double(0, 0);

		@Override
		public void moveTo(RelativeLocation location) {
		}

		@Override
		public Point2D.Double getPoint() {
			return point;
		}
	};

	void moveTo(RelativeLocation location);
	Point2D.Double getPoint();
}
