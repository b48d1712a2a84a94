/*
 * Idle state for an existing polygon. Clicking or hovering over a point, segment or resize handle
 * switches to the matching edit state, each of which returns here when done. Pressing inside the
 * annotation starts a move.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

class ReadyState implements MouseState {
	private final PolygonAnnotationTool tool;

	public ReadyState(PolygonAnnotationTool tool) {
		this.tool = tool;
	}

	@Override
	public MouseState onClick(final Button button,
														final int clickCount,
														final DisplayState displayState,
														final ModifierSet modifiers,
														final JComponent component) {
		// Uses absolute layer coordinates for the hit test, and yields NONE when nothing is hit.
		return tool.dispatchHandle(displayState.getAbsoluteLayerLocation(), new HandleVisitor() {
			@Override
			public MouseState visitPoint(PointHandle handle) {
				// Each new state receives this instance as its return state, so editing comes back
				// to the same ReadyState.
				return new SelectedHandleState(handle, ReadyState.this, tool,
						component);
			}

			@Override
			public MouseState visitSegment(SegmentHandle handle) {
				return new SegmentEditState(handle, ReadyState.this, tool,
						component);
			}

			@Override
			public MouseState visitRegion(ResizeHandle handle) {
				return new ResizeHandleState(handle, ReadyState.this, tool,
						component);
			}
		});
	}

	@Override
	public MouseState onPress(Button button,
														DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		// A press inside the annotation starts moving the whole shape, while a press outside
		// yields NONE.
		return tool.contains(displayState.getLocation()) ?
				// drag this annotation
				new MoveState(this, tool) :
				NONE;
	}

	@Override
	public MouseState onRelease(Button button,
															DisplayState displayState,
															ModifierSet modifiers,
															JComponent component) {
		return tool.contains(displayState.getLocation()) ? this : NONE;
	}

	@Override
	public MouseState onHover(final DisplayState displayState,
														final ModifierSet modifiers,
														final JComponent component) {
		// Hover uses the same mapping as click, so just hovering over a handle already enters its
		// edit state.
		return tool.dispatchHandle(displayState.getAbsoluteLayerLocation(), new HandleVisitor() {
			@Override
			public MouseState visitPoint(PointHandle handle) {
				return new SelectedHandleState(handle, ReadyState.this, tool,
						component);
			}

			@Override
			public MouseState visitSegment(SegmentHandle handle) {
				return new SegmentEditState(handle, ReadyState.this, tool,
						component);
			}

			@Override
			public MouseState visitRegion(ResizeHandle handle) {
				return new ResizeHandleState(handle, ReadyState.this, tool,
						component);
			}
		});
	}

	@Override
	public MouseState onDrag(Button button,
													 DisplayState displayState,
													 ModifierSet modifiers,
													 JComponent component) {
		// Drags are ignored here because moving is started by onPress.
		return NONE;
	}

	@Override
	public void enter() {
	}

	@Override
	public void exit() {
	}
}
