package viewer.display;

import java.awt.image.BufferedImage;

/**
 * An image being produced (downloaded, rendered): listeners are told when a new image is there, and the image is
 * handed out on request.
 */
public interface ProductEvent {

    /**
     * Hands the current image to the listener (at once when there is one).
     */
    void requestImage(ImageListener listener);

    void addListener(ProductListener listener);

    void removeListener(ProductListener listener);

    /**
     * Receives an image.
     */
    interface ImageListener {

        void imageReady(BufferedImage image);
    }
}
