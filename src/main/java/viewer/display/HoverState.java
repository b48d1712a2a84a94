/*
 * Pointer-over-selected-shape state: each event hit-tests the pointer against the tool's resize
 * handles and body and returns the next state, with NONE (null) meaning no state applies.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * This is a simple movement state, when the mouse is hovering over the
 * annotation.
 */

class HoverState implements MouseState
{
	private final AnnotationTool tool;

	/**
	 * Create a new hover state
	 * 
	 * @param tool
	 *            - The tool to hover with
	 */
	public HoverState(AnnotationTool tool)
	{
		this.tool = tool;
	}

	@Override
	public MouseState onClick(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return (tool.contains(displayState.getLocation())) ? this : NONE;
	}

	@Override
	public MouseState onPress(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// Handles win over the body, so a press on a handle inside the shape resizes rather than
		// moves; handles are found with the absolute layer location, the body with the relative
		// location.
		ResizeHandle handle = tool.findHandle(displayState.getAbsoluteLayerLocation());
		if (handle != ResizeHandle.NONE)
		{
			// This state is the fallback, so leaving the handle comes back here.
			return new ResizeHandleState(handle, this, tool, component);
		}
		else if (tool.contains(displayState.getLocation()))
		{
			return new MoveState(this, tool);
		}
		return NONE;
	}

	@Override
	public MouseState onRelease(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// Release keeps this state only while the pointer is over the shape.
		return (tool.contains(displayState.getLocation())) ? this : NONE;
	}

	@Override
	public MouseState onHover(DisplayState displayState, ModifierSet modifiers,
			JComponent component)
	{
		ResizeHandle handle = tool.findHandle(displayState.getAbsoluteLayerLocation());
		if (handle != ResizeHandle.NONE)
		{
			return new ResizeHandleState(handle, this, tool, component);
		}
		else if (tool.contains(displayState.getLocation()))
		{
			// Hovering over the body switches to HoverMoveState, which shows the move cursor and
			// returns here once the pointer leaves the shape.
			return new HoverMoveState(this, tool, component);
		}
		return NONE;
	}

	@Override
	public MouseState onDrag(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return NONE;
	}

	@Override
	public void enter()
	{
	}

	@Override
	public void exit()
	{
	}
}
