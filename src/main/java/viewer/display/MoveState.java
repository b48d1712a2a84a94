/*
 * Moves the tool's annotation by the pointer delta between successive drag events, starting from
 * the location recorded on press, and hands back its return state on release.
 */
package viewer.display;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * An implementation of the state where an annotation is being moved
 */

public class MoveState implements MouseState
{
	private final MouseState returnState;
	private final AnnotationTool tool;
	/**
	 * Null until a press is seen, so drags before then move nothing.
	 */
	private RelativeLocation lastLocation;

	/**
	 * Create a new moving state, which moves an annotation as you drag the
	 * button
	 * 
	 * @param returnState
	 *            - The return state
	 * @param tool
	 *            - The tool to move
	 */
	public MoveState(MouseState returnState, AnnotationTool tool)
	{
		this.returnState = returnState;
		this.tool = tool;
	}

	@Override
	public MouseState onClick(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		return this;
	}

	@Override
	public MouseState onPress(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		lastLocation = displayState.getLocation();
		return this;
	}

	@Override
	public MouseState onRelease(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		// Release ends the move by going back to the state that created this one.
		return returnState;
	}

	@Override
	public MouseState onHover(DisplayState displayState, ModifierSet modifiers,
			JComponent component)
	{
		return this;
	}

	@Override
	public MouseState onDrag(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component)
	{
		if (lastLocation != null)
		{
			RelativeLocation current = displayState.getLocation();
			// Example: last (0.20, 0.30) and current (0.25, 0.28) give moveBy(0.05, -0.02); the
			// current point then becomes the base so no distance is applied twice.
			tool.moveBy(current.getX() - lastLocation.getX(),
					current.getY() - lastLocation.getY());
			lastLocation = current;
		}
		return this;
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
