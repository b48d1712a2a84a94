/*
 * Tool for polygon annotations, whose points are joined by segments. It locates what lies under
 * the cursor, checking points first, then segments, then the resize handles, and lets a visitor
 * turn the hit into a mouse state. It also inserts points into segments and marks a pending
 * segment on the model. Drawing uses HandleDragState and moving uses ReadyState. Each method
 * returns a NONE value when there is no model.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.ConnectedPolyPointShape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.ConnectedPolyPointAnnotationModel;

import java.awt.geom.Point2D;

public class PolygonAnnotationTool extends AnnotationTool2 {

	public PolygonAnnotationTool(ValueSource2 viewSource, ValueSource2 enabledSource, Page editContext) {
		super(viewSource, enabledSource, editContext);
	}

	protected ConnectedPolyPointAnnotationModel asPolygonModel(AnnotationModel model) {
		// Rejects non-polygon models, so the casts to ConnectedPolyPointAnnotationModel in the
		// other methods hold once wrapModel has run.
		if (!(model instanceof ConnectedPolyPointAnnotationModel))
			throw new IllegalArgumentException();
		return (ConnectedPolyPointAnnotationModel) model;
	}

	@Override
	protected MouseState createEditState() {
		return new HandleDragState(this);
	}

	@Override
	protected MouseState createMoveState() {
		return new ReadyState(this);
	}

	PointHandle createPointBetween(PointHandle p1, PointHandle p2, RelativeLocation location) {
		// The model builds the new point from the segment's two end points and the cursor
		// location. The returned handle wraps that new point.
		ConnectedPolyPointAnnotationModel model = (ConnectedPolyPointAnnotationModel) getModel();
		if ((model != null) && (p1 != null) && (p2 != null))
			return new ModelPointHandle(model.updatePoint(p1.getPoint(), p2.getPoint(), location), model);
		return PointHandle.NONE;
	}

	void setSegment(SegmentHandle segment) {
		ConnectedPolyPointAnnotationModel model = (ConnectedPolyPointAnnotationModel) getModel();
		if (model != null)
			if (segment != null)
				model.setPendingSegment(segment.getStart().getPoint(), segment.getEnd().getPoint());
			else
				model.clearPendingSegment();
	}

	void clearSegment() {
		setSegment(null);
	}

	private SegmentHandle findSegment(MediaOrigin origin) {
		ConnectedPolyPointAnnotationModel model = (ConnectedPolyPointAnnotationModel) getModel();
		if (model != null) {
			Annotation annotation = model.getAnnotation();
			if (annotation != null) {
				ImageSize imageSize = ((PaintedImagePosition) viewSource.getValue())
						.getLayerSize();
				// A cursor outside the shape's bounding box is rejected before the more costly
				// segment search.
				if (!annotation.getShape()
						.getBounds(imageSize)
						.contains(new RelativeLocation(origin, imageSize)))
					return SegmentHandle.NONE;
				// The shape must be a ConnectedPolyPointShape, and a segment counts as hit within
				// the annotation's line width. The returned end points are wrapped as handles on
				// the same model.
				Pair<Point2D.Double, Point2D.Double> segmentPoints = ((ConnectedPolyPointShape) (annotation.getShape()))
						.getSegmentAt(origin, imageSize, annotation.getLineWidth());
				if (segmentPoints != null)
					return new ModelSegmentHandle(new ModelPointHandle(segmentPoints.first, model), new ModelPointHandle(segmentPoints.second, model));
			}
		}
		return SegmentHandle.NONE;
	}

	MouseState dispatchHandle(MediaOrigin origin, HandleVisitor visitor) {
		AnnotationModel model = getModel();
		if (model == null)
			return MouseState.NONE;
		Annotation annotation = model.getAnnotation();
		if (annotation == null)
			return MouseState.NONE;
		PaintedImagePosition renderStyle = (PaintedImagePosition) viewSource.getValue();
		ImageSize imageSize = renderStyle.getLayerSize();
		// Returns NONE when the annotation's bounds do not overlap the painted view at all.
		if (!renderStyle.overlaps(new MediaScale(annotation.getShape().getBounds(imageSize), imageSize)))
			return MouseState.NONE;
		// The order sets priority: a point beats the segment it lies on, and both beat the resize
		// handles.
		PointHandle pointHandle = findPointHandle(origin);
		if (pointHandle != PointHandle.NONE)
			return visitor.visitPoint(pointHandle);
		SegmentHandle segmentHandle = findSegment(origin);
		if (segmentHandle != SegmentHandle.NONE)
			return visitor.visitSegment(segmentHandle);
		ResizeHandle regionHandle = findHandle(origin);
		if (regionHandle != ResizeHandle.NONE)
			return visitor.visitRegion(regionHandle);
		return MouseState.NONE;
	}

	@Override
	protected Boolean hitOverride(Object o, MediaOrigin origin) {
		PointHandle pointHandle = findPointHandle(origin);
		if (pointHandle != PointHandle.NONE)
			return pointHandle.equals(o);
		SegmentHandle segmentHandle = findSegment(origin);
		if (segmentHandle != SegmentHandle.NONE)
			return segmentHandle.equals(o);
		return null;
	}

	@Override
	public String getName() {
		return "polygonAnnotation";
	}

	@Override
	protected AnnotationModel wrapModel(AnnotationModel model) {
		return asPolygonModel(model);
	}

	private static class ModelSegmentHandle implements SegmentHandle {
		private final PointHandle start;
		private final PointHandle end;

		private ModelSegmentHandle(PointHandle start, PointHandle end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public PointHandle getStart() {
			return start;
		}

		@Override
		public PointHandle getEnd() {
			return end;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Accepts any SegmentHandle and compares end points in order, so a segment from a to b
			// does not equal one from b to a. The hash is built from the same two fields, which
			// keeps it consistent with equals.
			if (!(o instanceof SegmentHandle)) return false;
			SegmentHandle other = (SegmentHandle) o;
			return (start != null ? start.equals(other.getStart()) :
					other.getStart() == null) && (end != null ?
					end.equals(other.getEnd()) : other.getEnd() == null);
		}

		@Override
		public int hashCode() {
			int result = start != null ? start.hashCode() : 0;
			result = 31 * result + (end != null ? end.hashCode() : 0);
			return result;
		}
	}


}
