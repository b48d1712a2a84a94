package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Renders some slide image data to an equivalently-sized {@code BufferedImage}.
 * This can e.g. be the entire slide viewport including multiple image layers,
 * or just a single tile set.
 */
public interface Renderer
{
    /**
     * Renders the image data this renderer uses as input to the specified
     * BufferedImage.
     *
     * @param image The BufferedImage to render to. Must have the right size
     */
    void render(BufferedImage image);

    /**
     * Returns a value <= 100 to indicate how much the painter instance already has rendered.
     * Interruptable tasks may use this for non-blocking progress notification.
     * @return Integer value in the range [0;100]
     */
    public int getProgress();
}
