package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * This is an interface for describing various states controlled by mouse
 * input. Each event returns the next state; a return state of 'NONE' (null)
 * indicates that no state applies.
 */

public interface MouseState
{

	/** No return state **/
	public static final MouseState NONE = null;

	/**
	 * A state that ignores all events and always returns itself.
	 */
	public static final MouseState STAY = new MouseState()
	{
		// Unlike NONE, which is null and must be checked before use, STAY is a real object. Every
		// event returns STAY itself, so a handler in this state stays there and ignores input
		// until it is replaced from outside.
		@Override
		public MouseState onClick(Button button, int count, DisplayState displayState,
				ModifierSet modifiers, JComponent component)
		{
			return STAY;
		}

		@Override
		public MouseState onPress(Button button, DisplayState displayState,
				ModifierSet modifiers, JComponent component)
		{
			return STAY;
		}

		@Override
		public MouseState onRelease(Button button, DisplayState displayState,
				ModifierSet modifiers, JComponent component)
		{
			return STAY;
		}

		@Override
		public MouseState onHover(DisplayState displayState, ModifierSet modifiers,
				JComponent component)
		{
			return STAY;
		}

		@Override
		public MouseState onDrag(Button button, DisplayState displayState,
				ModifierSet modifiers, JComponent component)
		{
			return STAY;
		}

		// enter and exit are empty, so STAY can be entered and left repeatedly with no cursor or
		// tool changes. As a shared constant it must keep no per-use fields.
		@Override
		public void enter()
		{
		}

		@Override
		public void exit()
		{
		}
	};

	/**
	 * A click event
	 * 
	 * @param button
	 *            - The button pressed
	 * @param count
	 *            - The number of clicks
	 * @param displayState
	 *            - The display state of the click
	 * @param modifiers
	 *            - The modifiers on the click
	 * @param component
	 *            - The component
	 * @return the next state
	 */
	public MouseState onClick(Button button, int count, DisplayState displayState,
			ModifierSet modifiers, JComponent component);

	/**
	 * A button pressed on the component
	 * 
	 * @param button
	 *            - The button pressed
	 * @param displayState
	 *            - The display state of the press
	 * @param modifiers
	 *            - The modifiers on the press
	 * @param component
	 *            - The component
	 * @return the next state
	 */
	public MouseState onPress(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component);

	/**
	 * A button release on the component
	 * 
	 * @param button
	 *            - The button pressed
	 * @param displayState
	 *            - The display state of the release
	 * @param modifiers
	 *            - The modifiers on the release
	 * @param component
	 *            - The component
	 * @return the next state
	 */
	public MouseState onRelease(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component);

	/**
	 * A hover event over the component
	 * 
	 * @param displayState
	 *            - The display state of the hover
	 * @param modifiers
	 *            - The modifiers on the hover
	 * @param component
	 *            - The component
	 * @return the next state
	 */
	public MouseState onHover(DisplayState displayState, ModifierSet modifiers,
			JComponent component);

	/**
	 * A drag on the component
	 * 
	 * @param button
	 *            - The button pressed
	 * @param displayState
	 *            - The display state of the drag
	 * @param modifiers
	 *            - The modifiers on the drag
	 * @param component
	 *            - The component
	 * @return the next state
	 */
	public MouseState onDrag(Button button, DisplayState displayState,
			ModifierSet modifiers, JComponent component);

	/** Do initial setup of the state **/
	public void enter();

	/** Tear down the state **/
	public void exit();
}
