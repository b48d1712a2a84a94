package viewer.display;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Makes the thumbnail image of a slide file.
 */
public interface ThumbnailSource {

    BufferedImage createThumbnail(File imageFile) throws Exception;
}
