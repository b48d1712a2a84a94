/*
 * Callback used by PolygonAnnotationTool.dispatchHandle to map the kind of handle hit to the next
 * mouse state.
 */
package viewer.display;

interface HandleVisitor {
	MouseState visitPoint(PointHandle handle);
	MouseState visitSegment(SegmentHandle handle);
	MouseState visitRegion(ResizeHandle handle);
}
