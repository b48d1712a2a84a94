package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Makes the images that decoded tiles are composed into.
 */
public interface ImageRenderer {

    /**
     * @return a new opaque image of the size
     */
    BufferedImage renderImage(int width, int height);

    /**
     * @return a new image of the size that can hold transparent pixels (for thumbnails)
     */
    BufferedImage renderThumbnail(int width, int height);
}
