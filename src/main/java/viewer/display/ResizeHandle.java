package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape.Direction;

/**
 * A resize handle on an annotation
 */

public interface ResizeHandle
{
	/**
	 * No resize handle
	 */
	public static final ResizeHandle NONE = new ResizeHandle()
	{
		// NONE is a real object, not null, and is compared by identity. Dragging it does nothing,
		// and its direction is null.
		@Override
		public void drag(
				RelativeLocation adjustedDisplayEdge,
				ImageSize displaySize)
		{
		}

		@Override
		public Direction getDirection()
		{
			return null;
		}
	};

	/**
	 * Drag the handle to a new location
	 * 
	 * @param location
	 *            - the new location for the handle
	 * @param visualSize
	 *            - Size of the display
	 */
	public void drag(RelativeLocation location, ImageSize visualSize);

	/**
	 * @return The direction indicated by the handle
	 */
	public Direction getDirection();
}
