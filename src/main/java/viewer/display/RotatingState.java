/*
 * Active while a rotation handle is pressed: the press applies the view's rotation and places the
 * annotation at the pointer, drags resize it toward the pointer, and release makes a last resize
 * before returning to the given state.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * This is a state that handles mouse drags when you are rotating a shape.
 */

class RotatingState implements MouseState
{
	private final MouseState returnState;
	private final AnnotationEditTool2 tool;

	/**
	 * Create a new rotation state
	 * 
	 * @param returnState
	 *            - The state to return to
	 * @param tool
	 *            - The parent tool
	 */
	public RotatingState(MouseState returnState, AnnotationEditTool2 tool)
	{
		this.returnState = returnState;
		this.tool = tool;
	}

	@Override
	public MouseState onClick(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return NONE;
	}

	@Override
	public MouseState onPress(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		tool.setDragging(true);
		// Rotation is set before placing and resizing, so both calls act on the rotated shape.
		tool.applyRotation();
		tool.moveTo(displayState.getLocation());
		tool.resizeTo(displayState.getLocation());
		return this;
	}

	@Override
	public MouseState onRelease(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// A final resize at the release point covers any movement since the last drag event.
		tool.resizeTo(displayState.getLocation());
		tool.setDragging(false);
		return returnState;
	}

	@Override
	public MouseState onHover(DisplayState displayState, ModifierSet modifiers,
			JComponent component)
	{
		return NONE;
	}

	@Override
	public MouseState onDrag(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		tool.resizeTo(displayState.getLocation());
		return this;
	}

	@Override
	public void enter()
	{
	}

	@Override
	public void exit()
	{
		// Also cleared here so leaving without a release does not leave the tool dragging.
		tool.setDragging(false);
	}
}
