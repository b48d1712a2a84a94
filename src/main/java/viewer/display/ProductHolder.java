package viewer.display;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the image of a product, set by whoever produces it (a download queue); the listeners are told each time
 * an image is set.
 *
 * @param <T> the type of the image
 */
public class ProductHolder<T extends BufferedImage> implements ProductEvent {

    private final List<ProductListener> listeners = new CopyOnWriteArrayList<ProductListener>();
    private volatile T image;

    /**
     * @param image the image held at first, null for none yet
     */
    public ProductHolder(T image) {
        this.image = image;
    }

    /**
     * Holds the new image and tells the listeners.
     */
    public void set(T newImage) {
        image = newImage;
        for (ProductListener listener : listeners) {
            listener.onProduct(this);
        }
    }

    /**
     * Hands the image held to the listener; nothing happens while no image is held.
     */
    @Override
    public void requestImage(ImageListener listener) {
        T current = image;
        if (current != null) {
            listener.imageReady(current);
        }
    }

    @Override
    public void addListener(ProductListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ProductListener listener) {
        listeners.remove(listener);
    }
}
