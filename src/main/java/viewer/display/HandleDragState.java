/*
 * Mouse state for drawing a polygon. Each press of button 1 adds a point, and a trailing point
 * follows the cursor on hover or drag. Dragging far enough lays down further points, and a right
 * click or a double click ends drawing and returns to a ReadyState. On exit, the trailing point
 * and a degenerate two-point start are removed from the model.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

class HandleDragState extends BaseState {
	private final PolygonAnnotationTool tool;
	/**
	 * Created only on the first press, as an extra point at the start location. It is removed on
	 * exit if the polygon never grew beyond two points.
	 */
	private PointHandle firstHandle;
	/**
	 * The point that follows the cursor. It is null before the first press and PointHandle.NONE
	 * once it has been consumed.
	 */
	private PointHandle currentHandle;

	/**
	 * Layer origin of the last press or auto-created point, used to measure the drag distance. It
	 * is cleared on release.
	 */
	private MediaOrigin pressLocation;

	public HandleDragState(PolygonAnnotationTool tool) {
		this.tool = tool;
	}

	@Override
	public MouseState onClick(Button button,
														int clickCount,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		if ((clickCount == 1) && (button == Button.BUTTON3)) {
			// Drops the point added by the last press and marks the trailing handle as consumed so
			// exit does not remove a second point.
			tool.removeLastPoint();
			currentHandle = PointHandle.NONE;
			return new ReadyState(tool);
		}
		if (clickCount == 2) {
			// Each press of button 1 adds a point, so a double click removes the last two points
			// before finishing.
			tool.removeLastPoint();
			tool.removeLastPoint();
			currentHandle = PointHandle.NONE;
			return new ReadyState(tool);
		}
		return this;
	}

	@Override
	public MouseState onPress(Button button,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		if (button == Button.BUTTON1) {
			// The first press creates two points at the same spot: the fixed start point and the
			// moving current point.
			if (firstHandle == null)
				firstHandle = tool.createHandle(displayState.getLocation());
			currentHandle = tool.createHandle(displayState.getLocation());
			pressLocation = displayState.getOrigin();
		}
		return this;
	}

	@Override
	public MouseState onRelease(Button button,
															DisplayState displayState,
															ModifierSet modifiers,
															JComponent component) {
		pressLocation = null;
		// Leaves the tool in dragging mode between clicks, while onDrag turns it off during an
		// actual button-1 drag.
		tool.setDragging(true);
		return this;
	}

	@Override
	public MouseState onHover(DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		PointHandle handle = currentHandle;
		if (handle != null)
			handle.moveTo(displayState.getLocation());
		return this;
	}

	@Override
	public MouseState onDrag(Button button,
													 DisplayState displayState,
													 ModifierSet modifiers,
													 JComponent component) {
		if (button == Button.BUTTON1) {
			// point handle moves as long as this point is dragged
			tool.setDragging(false);
			MediaOrigin pressOrigin = pressLocation;
			PointHandle handle = currentHandle;
			if (handle != null)
				handle.moveTo(displayState.getLocation());
			// create new point if press and drag are far enough apart
			if (pressOrigin != null &&
					pressOrigin.offsetFrom(displayState.getOrigin())
							.length() >= 25) {
				currentHandle = tool.createHandle(displayState.getLocation());
				pressLocation = displayState.getOrigin();
			}
		}
		return this;
	}

	@Override
	public void enter() {
		// Makes the model visible and aligns its rotation with the view before any point is added.
		tool.startEdit();
		tool.setDragging(true);
		tool.syncRotation();
	}

	@Override
	public void exit() {
		tool.setDragging(false);
		// A stage of 2 means only the initial pair exists, so the duplicate start point is removed
		// as well.
		if (tool.getStage() == 2)
			tool.removeHandle(firstHandle);
		// A null current handle, when no press happened, still reaches removeHandle, which ignores
		// null.
		if (currentHandle != PointHandle.NONE) {
			tool.removeHandle(currentHandle);
			currentHandle = PointHandle.NONE;
		}
	}
}
