/*
 * Mouse state for a selected polygon or counting point. On entry it anchors the point on the model
 * and shows a hand cursor. Dragging moves the point, and a Ctrl-click, or Cmd-click on macOS,
 * deletes it and returns to the previous state. Exit restores the cursor, clears the anchor and
 * ends dragging.
 */
package viewer.display;

import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.awt.Cursor;

import javax.swing.JComponent;

class SelectedHandleState implements MouseState {
	private final PointHandle handle;
	private final MouseState returnState;
	private final EditableTool tool;
	private final JComponent component;


	public SelectedHandleState(PointHandle handle,
														 MouseState returnState,
														 EditableTool tool,
														 JComponent component) {
		this.handle = handle;
		this.returnState = returnState;
		this.tool = tool;
		this.component = component;
	}

	@Override
	public MouseState onClick(Button button,
														int clickCount,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		// The Meta key counts as the delete modifier only on macOS.
		if (modifiers.isControlDown() ||
				(OS.current() == OS.MACOS &&
						modifiers.isMetaDown())) {
			tool.removeHandle(handle);
			return returnState;
		}
		return this;
	}

	@Override
	public MouseState onPress(Button button,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		return this;
	}

	@Override
	public MouseState onRelease(Button button,
															DisplayState displayState,
															ModifierSet modifiers,
															JComponent component) {
		// Dragging mode is on only between the drag events and the release.
		tool.setDragging(false);
		return this;
	}

	@Override
	public MouseState onHover(DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		// Stays in this state only while the tool reports that a drag can start at the cursor for
		// this handle. Otherwise it returns to the previous state.
		if (!tool.startDrag(handle, displayState.getAbsoluteLayerLocation()))
			return returnState;
		return NONE;
	}

	@Override
	public MouseState onDrag(Button button,
													 DisplayState displayState,
													 ModifierSet modifiers,
													 JComponent component) {
		tool.setDragging(true);
		// Moves the wrapped model point directly to the cursor's relative location.
		handle.moveTo(displayState.getLocation());
		return this;
	}

	@Override
	public void enter() {
		tool.setHandle(handle);
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void exit() {
		component.setCursor(null);
		tool.clearHandle();
		tool.setDragging(false);
	}
}
