/*
 * Base editing tool for annotations made of a list of points. It turns handle requests from the
 * mouse states into calls on the PolyPointAnnotationModel returned by getModel(), and each method
 * that uses the model does nothing, or returns PointHandle.NONE or 0, when there is no model. A
 * handle wraps one model point together with its model, so moving or removing the handle acts on
 * that point object inside the model. Hit testing scales the point's relative coordinates by the
 * layer size from the view source and compares the result against a pixel tolerance that
 * subclasses may override.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.annotations.model.PolyPointAnnotationModel;

import java.awt.geom.Point2D;

abstract class AnnotationTool2
		<T extends PolyPointAnnotationModel> extends AnnotationEditTool<T>
		implements EditableTool {
	/**
	 * Supplies the current painted position, which is read for the layer size in hit tests and for
	 * the rotation in syncRotation.
	 */
	protected final ValueSource2<PaintedImagePosition> viewSource;
	/**
	 * Passed to the model when it is made visible at the start of an edit.
	 */
	protected final Page editContext;

	protected AnnotationTool2(ValueSource2<PaintedImagePosition> viewSource,
														ValueSource2<Boolean> enabledSource,
														Page editContext) {
		super(viewSource, enabledSource);
		this.viewSource = viewSource;
		this.editContext = editContext;
	}

	@Override
	public void startEdit() {
		PolyPointAnnotationModel model = getModel();
		if (model != null)
			model.setVisible(true, editContext);
	}

	@Override
	public void syncRotation() {
		PolyPointAnnotationModel model = getModel();
		if (model != null)
			model.getAnnotation().getShape().setRotation(viewSource.getValue().getTransform().rotation);
	}

	@Override
	public PointHandle createHandle(RelativeLocation location) {
		PolyPointAnnotationModel model = getModel();
		if (model != null)
			return new ModelPointHandle(model.addPoint(location), model);
		return PointHandle.NONE;
	}

	@Override
	public void removeHandle(PointHandle handle) {
		PolyPointAnnotationModel model = getModel();
		if ((model != null) && (handle != null))
			model.removePoint(handle.getPoint());
	}

	public void removeLastPoint() {
		PolyPointAnnotationModel model = getModel();
		if (model != null)
			model.removeLastPoint();
	}

	@Override
	public void setHandle(PointHandle handle) {
		PolyPointAnnotationModel model = getModel();
		if (model != null)
			if (handle != null)
				model.setAnchorPoint(handle.getPoint());
			else
				model.clearAnchorPoint();
	}

	@Override
	public void clearHandle() {
		setHandle(null);
	}

	public int getStage() {
		PolyPointAnnotationModel model = getModel();
		// The stage is simply the number of points the model holds, so it is 0 both for an empty
		// model and for no model.
		if (model != null)
			return model.getPointCount();
		return 0;
	}

	@Override
	public PointHandle findPointHandle(MediaOrigin origin) {
		PolyPointAnnotationModel model = getModel();
		// The tolerance is read before the null check, so an override must cope with a missing
		// model.
		int hitTolerance = getHitTolerance();
		if (model != null) {
			ImageSize imageSize = viewSource.getValue()
					.getLayerSize();
			// The shape test runs first as a cheap reject, so a cursor outside the drawn shape
			// never matches any point.
			if (!model.getAnnotation().getShape()
					.contains(imageSize, origin,
							model.getAnnotation().getLineWidth()))
				return PointHandle.NONE;
			// The first point within tolerance wins, so where points overlap, the earlier one in
			// the model's order is picked.
			for (Point2D.Double point : model.getPoints()) {
				if (isNear(origin, point, hitTolerance, imageSize))
					return new ModelPointHandle(point, model);
			}
		}
		return PointHandle.NONE;
	}

	protected int getHitTolerance() {
		return 5;
	}

	/**
	 * The point is relative and is scaled by the image size before comparing. For example, point
	 * (0.5, 0.25) on a 200×100 layer is pixel (100, 25), and origin (103, 27) with tolerance 5 is
	 * near because 3 < 5 and 2 < 5. The area tested is a square, and the bounds are strict.
	 */
	protected static boolean isNear(MediaOrigin origin,
																	Point2D.Double point,
																	int tolerance,
																	ImageSize imageSize) {
		return Math.abs(origin.getX() - point.getX() * imageSize.getWidth()) <
				tolerance &&
				Math.abs(origin.getY() - point.getY() * imageSize.getHeight()) <
						tolerance;
	}

	/**
	 * Two handles are equal when they refer to the same model object by identity and to equal
	 * points. This lets hit results be compared with handles that were created earlier.
	 */
	protected static class ModelPointHandle implements PointHandle {
		private final Point2D.Double point;
		private final PolyPointAnnotationModel model;

		protected ModelPointHandle(Point2D.Double point,
															 PolyPointAnnotationModel model) {
			this.point = point;
			this.model = model;
		}

		@Override
		public void moveTo(RelativeLocation location) {
			model.movePoint(location, point);
		}

		@Override
		public Point2D.Double getPoint() {
			return point;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ModelPointHandle)) return false;
			ModelPointHandle other = (ModelPointHandle) o;
			return model == other.model &&
					(point != null ? point.equals(other.point) :
							other.point == null);
		}

		@Override
		public int hashCode() {
			int result = point != null ? point.hashCode() : 0;
			result = 31 * result + (model != null ? model.hashCode() : 0);
			return result;
		}
	}
}
