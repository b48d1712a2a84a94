package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * This class is a state that handles mouse input over the rotation handle
 * in the annotation edit tool.
 */

class RotationHandleState implements MouseState
{
	private final MouseState returnState;
	private final AnnotationEditTool2 tool;

	/**
	 * Create a new instance
	 * 
	 * @param returnState
	 *            - The state to return to
	 * @param tool
	 *            - the parent tool
	 */
	public RotationHandleState(MouseState returnState, AnnotationEditTool2 tool)
	{
		this.returnState = returnState;
		this.tool = tool;
	}

	@Override
	public MouseState onClick(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return returnState;
	}

	@Override
	public MouseState onPress(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// The rotating state gets this handle's return state, not this state, so after a release
		// control goes to the outer state rather than back to the handle.
		return new RotatingState(returnState, tool);
	}

	@Override
	public MouseState onRelease(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return returnState;
	}

	/**
	 * Hover and drag give NONE. Only click, press and release lead to another state.
	 */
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
