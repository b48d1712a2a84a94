package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Hands out its current image on request.
 */
public interface ImageSupplier
{
    /** Passes the current image to the listener. */
    void requestImage(ImageListener listener);

    /** Receives a requested image. */
    interface ImageListener
    {
        void onImage(BufferedImage image);
    }
}
