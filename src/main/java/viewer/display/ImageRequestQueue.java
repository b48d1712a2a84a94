package viewer.display;

import java.awt.image.BufferedImage;
import java.net.URL;

/**
 * Downloads images in the background; each downloaded image is put into the holder it was requested for.
 */
public interface ImageRequestQueue
{
    /** Queues the download of the image at the URL into the holder. */
    void submit(URL url, ProductHolder<BufferedImage> holder);
}
