package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.awt.Cursor;

import javax.swing.JComponent;

/**
 * This is a simple movement state, when the mouse is hovering over the
 * annotation body. Pressing the button switches to the move state.
 */

class HoverMoveState implements MouseState
{
	private final MouseState returnState;
	private final AnnotationTool tool;
	private final JComponent component;

	/**
	 * Create a new hover state
	 * 
	 * @param returnState
	 *            - The state to return to
	 * @param tool
	 *            - The tool to hover with
	 * @param component
	 *            - The component we are rendering over
	 */
	public HoverMoveState(MouseState returnState, AnnotationTool tool,
			JComponent component)
	{
		this.returnState = returnState;
		this.tool = tool;
		this.component = component;
	}

	@Override
	public MouseState onClick(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return this;
	}

	/**
	 * The move state returns here on release, so the cursor and the hover checks resume over the
	 * body.
	 */
	@Override
	public MouseState onPress(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return new MoveState(this, tool);
	}

	@Override
	public MouseState onRelease(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return this;
	}

	/**
	 * A handle takes precedence over the body, so the area near a handle resizes instead of
	 * moving. Moving off the body returns to the outer state.
	 */
	@Override
	public MouseState onHover(DisplayState displayState, ModifierSet modifiers,
			JComponent component)
	{
		ResizeHandle handle = tool.findHandle(displayState.getAbsoluteLayerLocation());
		if (handle != ResizeHandle.NONE)
		{
			return new ResizeHandleState(handle, returnState, tool, component);
		}
		else if (!tool.contains(displayState.getLocation()))
		{
			return returnState;
		}
		return this;
	}

	@Override
	public MouseState onDrag(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return NONE;
	}

	/**
	 * Shows the move cursor while over the body. exit resets it to null, which lets the component
	 * inherit its parent's cursor.
	 */
	@Override
	public void enter()
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void exit()
	{
		component.setCursor(null);
	}
}
