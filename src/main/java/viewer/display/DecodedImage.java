/*
 * Immutable pair of a decoded image and the key it was requested under; ImageDecoder stores a null
 * image here when the body was empty.
 */
package viewer.display;

import java.awt.image.BufferedImage;

public class DecodedImage<T> implements ImageResult<T> {

	private final BufferedImage image;
	private final T key;

	public DecodedImage(BufferedImage image, T key) {
		this.image = image;
		this.key = key;
	}

	public BufferedImage getImage() {
		return image;
	}

	public T getKey() {
		return key;
	}

}
