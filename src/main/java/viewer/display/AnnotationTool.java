package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape.Direction;

/**
 * An annotation editing tool driven by mouse states.
 */

public interface AnnotationTool extends AnnotationMouseHandler
{
	/**
	 * Move the tool by a displacement
	 * 
	 * @param dx
	 *            - change in the x position
	 * @param dy
	 *            - change in the y position
	 */
	public void moveBy(double dx, double dy);

	/**
	 * Set the drag direction of the handle to determine which points track
	 * the motion.
	 * 
	 * @param direction
	 *            - The direction
	 */
	public void setDirection(Direction direction);

	/**
	 * Finish a drag operation
	 */
	public void endDrag();

	/**
	 * Change the dragging state of the tool
	 * 
	 * @param dragging
	 *            - Whether we are dragging or not
	 */
	public void setDragging(boolean dragging);

	/**
	 * Start a drag operation on a target
	 * 
	 * @param target
	 *            - The target to drag
	 * @param display
	 *            - The display coordinates of the drag
	 * @return true if the drag was started
	 */
	public boolean startDrag(Object target, MediaOrigin display);

	/**
	 * @param targetLocation
	 *            - The location on display
	 * @return true if the targetLocation is over the annotation.
	 */
	public boolean contains(RelativeLocation targetLocation);

	/**
	 * Find the resize handle around the current target point
	 * 
	 * @param display
	 *            - The display coordinates of the target point
	 * @return The appropriate resize handle, or 'NONE' if none is good
	 */
	public ResizeHandle findHandle(MediaOrigin display);
}
