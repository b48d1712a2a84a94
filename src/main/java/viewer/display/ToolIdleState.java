/*
 * Idle state for the counting tool. Hovering over or clicking an existing point selects it, and a
 * plain single click on empty space adds a new point. Press, release and drag events yield NONE.
 * Model visibility and rotation are synced only on the first entry when requested.
 */
package viewer.display;

import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

class ToolIdleState extends BaseState {
	private final EditableTool tool;
	/**
	 * Cleared after the first sync. Because this same instance is the return state of the
	 * selection states, later returns do not sync again.
	 */
	private boolean needsSync;

	public ToolIdleState(EditableTool tool, boolean needsSync) {
		this.tool = tool;
		this.needsSync = needsSync;
	}

	@Override
	public MouseState onClick(Button button,
														int clickCount,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		PointHandle handle = tool.findPointHandle(displayState.getAbsoluteLayerLocation());
		// Clicking an existing point selects it instead of adding a new one on top of it.
		if (handle != PointHandle.NONE)
			return new SelectedHandleState(handle, this, tool, component);
		// Only single clicks without Ctrl, or Cmd on macOS, add a point. A double click on empty
		// space adds nothing here.
		if ((clickCount <= 1) &&
				!modifiers.isControlDown() &&
				!(OS.current() == OS.MACOS &&
						modifiers.isMetaDown()))
			tool.createHandle(displayState.getLocation());
		return this;
	}

	@Override
	public MouseState onPress(Button button,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		return NONE;
	}

	@Override
	public MouseState onRelease(Button button,
															DisplayState displayState,
															ModifierSet modifiers,
															JComponent component) {
		return NONE;
	}

	@Override
	public MouseState onHover(DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		// Hovering over a point selects it, with this instance as the state to return to.
		PointHandle handle = tool.findPointHandle(displayState.getAbsoluteLayerLocation());
		if (handle != PointHandle.NONE)
			return new SelectedHandleState(handle, this, tool, component);
		return this;
	}

	@Override
	public MouseState onDrag(Button button,
													 DisplayState displayState,
													 ModifierSet modifiers,
													 JComponent component) {
		return NONE;
	}

	@Override
	public void enter() {
		if (needsSync) {
			tool.startEdit();
			tool.syncRotation();
			needsSync = false;
		}
	}

	@Override
	public void exit() {
	}
}
