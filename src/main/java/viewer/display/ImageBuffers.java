package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Creates the off-screen images that renderers draw into.
 */
public final class ImageBuffers
{
	private ImageBuffers()
	{
	}

	/**
	 * Creates an opaque RGB image; a zero or negative dimension is raised to one pixel, as a
	 * {@link BufferedImage} cannot be empty.
	 */
	public static BufferedImage createOpaqueImage(int width, int height)
	{
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
	}
}
