/*
 * A segment handle made of its two end-point handles.
 */
package viewer.display;

interface SegmentHandle {
	/**
	 * Sentinel for "no segment", whose end points are both PointHandle.NONE. Callers test for it
	 * by identity.
	 */
	SegmentHandle NONE = new SegmentHandle() {
		@Override
		public PointHandle getStart() {
			return PointHandle.NONE;
		}

		@Override
		public PointHandle getEnd() {
			return PointHandle.NONE;
		}
	};
	PointHandle getStart();
	PointHandle getEnd();
}
