/*
 * Read-only view of a decoded image and the key it was requested under.
 */
package viewer.display;

import java.awt.image.BufferedImage;

public interface ImageResult<T> {

	BufferedImage getImage();

	T getKey();

}
