package viewer.display;

import java.awt.image.BufferedImage;

/**
 * A filter applied to the visible part of the slide image before it is painted.
 */
public interface ImageFilter
{
	/** Whether the filter currently takes part in rendering. */
	boolean isEnabled();

	/** Returns the filtered image (may be the given image, changed in place). */
	BufferedImage apply(BufferedImage image);
}
