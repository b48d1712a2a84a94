package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.image.BufferedImage;

/**
 * A rendered part (segment) of a layer: its image and the size it covers.
 */
public final class Segment {

    private final ImageSize size;
    private final BufferedImage image;

    public Segment(ImageSize size, BufferedImage image) {
        this.size = size;
        this.image = image;
    }

    public ImageSize getSize() {
        return size;
    }

    public int getWidth() {
        return size.getWidth();
    }

    public int getHeight() {
        return size.getHeight();
    }

    public BufferedImage getImage() {
        return image;
    }
}
