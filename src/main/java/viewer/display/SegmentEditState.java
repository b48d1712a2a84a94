/*
 * Mouse state entered by hovering over a polygon segment. It marks the segment on the model and
 * shows a move cursor. A double click inserts a new point into the segment at the cursor, and
 * leaving the segment returns to the previous state.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.awt.Cursor;

import javax.swing.JComponent;

class SegmentEditState extends MoveState {
	private final SegmentHandle segment;
	private final MouseState returnState;
	private final PolygonAnnotationTool tool;
	private final JComponent component;

	public SegmentEditState(SegmentHandle segment, MouseState returnState, PolygonAnnotationTool tool, JComponent component) {
		super(returnState, tool);
		this.segment = segment;
		// The parent class receives the same return state and tool.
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
		if (clickCount == 2) {
			// The new point is placed at the click location between the segment's end points, and
			// then the state returns.
			tool.createPointBetween(segment.getStart(), segment.getEnd(), displayState.getLocation());
			return returnState;
		}
		return this;
	}

	@Override
	public MouseState onRelease(Button button,
															DisplayState displayState,
															ModifierSet modifiers,
															JComponent component) {
		// Release keeps this state.
		return this;
	}

	@Override
	public MouseState onHover(DisplayState displayState,
														ModifierSet modifiers,
														JComponent component) {
		// Stays only while the tool reports that a drag can start on this segment at the cursor.
		// Otherwise it goes back.
		if (!tool.startDrag(segment, displayState.getAbsoluteLayerLocation()))
			return returnState;
		return this;
	}

	@Override
	public void enter() {
		// The parent's entry runs before the segment is marked, and exit undoes the steps in
		// reverse order.
		super.enter();
		tool.setSegment(segment);
		component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void exit() {
		component.setCursor(null);
		tool.clearSegment();
		super.exit();
	}
}
