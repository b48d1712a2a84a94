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

	/** Listens for changes of the filter that require the image to be rendered again. */
	void addChangeListener(ChangeListener3<ImageFilter> listener);

	void removeChangeListener(ChangeListener3<ImageFilter> listener);
}
