package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Receives the images of a batch download, each with the key it was requested for.
 *
 * @param <S> the type of the key
 */
public interface ResultCallback<S> {

    void onImage(BufferedImage image, S key);
}
