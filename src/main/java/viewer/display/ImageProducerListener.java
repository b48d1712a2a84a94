package viewer.display;

/**
 * Follows the image of an {@link ImageProducer}: called when a new image with its position is in place.
 */
public interface ImageProducerListener<T>
{
    /**
     * @param producer the producer whose image changed
     * @param value the position of the new image
     */
    void imageChanged(ImageProducer<T> producer, T value);
}
