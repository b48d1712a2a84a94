/*
 * Tool for counting annotations, where single clicks add separate points and there are no
 * segments. Both its edit and move states are ToolIdleState, and its hit tolerance follows the
 * annotation's line width.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.PolyPointAnnotationModel;

public class CountingAnnotationTool extends AnnotationTool2 {

	public CountingAnnotationTool(ValueSource2 viewSource, ValueSource2 enabledSource, Page editContext) {
		super(viewSource, enabledSource, editContext);
	}

	/**
	 * Rejects any model that is not point-based, so wrapModel fails fast with
	 * IllegalArgumentException.
	 */
	protected PolyPointAnnotationModel asCountingModel(AnnotationModel model) {
		if (!(model instanceof PolyPointAnnotationModel))
			throw new IllegalArgumentException();
		return (PolyPointAnnotationModel) model;
	}

	@Override
	protected MouseState createEditState() {
		// Only the edit state syncs on entry, making the model visible and aligning the rotation.
		// The move state skips this.
		return new ToolIdleState(this, true);
	}

	@Override
	protected MouseState createMoveState() {
		return new ToolIdleState(this, false);
	}

	@Override
	protected Boolean hitOverride(Object o, MediaOrigin origin) {
		// Returns null when no point is under the cursor. Otherwise it reports whether o is the
		// handle found there.
		PointHandle handle = findPointHandle(origin);
		if (handle != PointHandle.NONE)
			return handle.equals(o);
		return null;
	}

	@Override
	protected int getHitTolerance() {
		AnnotationModel model = getModel();
		// Larger marks are easier to hit, for example a line width of 8 gives an 8-pixel square
		// tolerance. With no model the tolerance is 0, and because the comparison is strict,
		// nothing is then ever near.
		return model != null ? model.getAnnotation().getLineWidth() : 0;
	}

	@Override
	public String getName() {
		return "countingAnnotation";
	}

	@Override
	protected AnnotationModel wrapModel(AnnotationModel model) {
		return asCountingModel(model);
	}
}
