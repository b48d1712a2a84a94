/*
 * Pointer-over-handle state: entry sets the tool's drag direction from the handle and shows a hand
 * cursor, drags move the handle, and exit restores the cursor and finishes the drag on the tool.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.awt.Cursor;

import javax.swing.JComponent;

/**
 * A state class for the resize handle
 */

public class ResizeHandleState implements MouseState
{
	private final ResizeHandle handle;
	private final MouseState fallbackState;
	private final AnnotationTool tool;
	/**
	 * Cursor changes use this stored component, not the one passed with each event.
	 */
	private final JComponent component;

	/**
	 * Create a new state for a resize handle
	 * 
	 * @param handle
	 *            - The handle
	 * @param fallbackState
	 *            - The return state if we leave the handle
	 * @param tool
	 *            - The edit tool
	 * @param component
	 *            - the component we are attached to
	 */
	public ResizeHandleState(
			final ResizeHandle handle,
			final MouseState fallbackState,
			final AnnotationTool tool,
			final JComponent component)
	{
		this.handle = handle;
		this.fallbackState = fallbackState;
		this.tool = tool;
		this.component = component;
	}

	@Override
	public MouseState onClick(
			Button button,
			int count,
			DisplayState displayState,
			ModifierSet modifiers,
			JComponent component)
	{
		return this;
	}

	@Override
	public MouseState onPress(
			Button button,
			DisplayState displayState,
			ModifierSet modifiers,
			JComponent component)
	{
		tool.setDragging(true);
		return this;
	}

	@Override
	public MouseState onRelease(
			Button button,
			DisplayState displayState,
			ModifierSet modifiers,
			JComponent component)
	{
		// Release only clears the dragging flag and keeps this state, so the handle can be grabbed
		// again.
		tool.setDragging(false);
		return this;
	}

	@Override
	public MouseState onHover(
			DisplayState displayState,
			ModifierSet modifiers,
			JComponent component)
	{
		// The tool decides whether the pointer still lies on the handle; if not, control goes back
		// to the fallback state, otherwise NONE is returned.
		if (!tool.startDrag(handle, displayState.getAbsoluteLayerLocation()))
			return fallbackState;
		return NONE;
	}

	@Override
	public MouseState onDrag(
			Button button,
			DisplayState displayState,
			ModifierSet modifiers,
			JComponent component)
	{
		// The handle receives the relative location and the display size; the NONE handle's drag
		// does nothing.
		handle.drag(displayState.getLocation(), displayState.getSize());
		return this;
	}

	@Override
	public void enter()
	{
		tool.setDirection(handle.getDirection());
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void exit()
	{
		component.setCursor(null);
		// Dragging is cleared here even without a release, so leaving mid-drag does not leave the
		// tool dragging.
		tool.setDragging(false);
		tool.endDrag();
	}
}
