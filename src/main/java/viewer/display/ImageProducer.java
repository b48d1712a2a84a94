package viewer.display;

import java.awt.image.BufferedImage;

/**
 * An image that is produced (rendered, downloaded, decoded) for a position, together with the position
 * ({@code T}) it shows. Listeners hear when a new image is in place; the image itself is handed out on
 * request, while the producer keeps it from being replaced.
 */
public interface ImageProducer<T> extends ImageSupplier
{
    /** The position of the current image. */
    T getValue();

    /** Whether the current image is complete (all of its parts produced). */
    boolean isComplete();

    void addListener(ImageProducerListener<T> listener);

    void removeListener(ImageProducerListener<T> listener);

    /** Lets the visitor read the current image and its position; the image is not replaced meanwhile. */
    void withImage(ImageVisitor<T> visitor);

    /** Passes the current image and its position to the sink. */
    void requestImage(Sink<T> sink);

    /** Releases the current image; the producer shows nothing until it produces again. */
    void release();

    /** Reads the current image and its position. */
    interface ImageVisitor<T>
    {
        void visit(BufferedImage image, T position);
    }

    /** Receives a requested image and its position. */
    interface Sink<T>
    {
        void accept(BufferedImage image, T position);
    }
}
