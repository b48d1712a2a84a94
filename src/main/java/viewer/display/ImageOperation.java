package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Renders requests ({@code R}) into images: each painting is handed the result ({@code T}) of the painting
 * before it, so that it can reuse what is already in the image, and returns its own result.
 */
public interface ImageOperation<R, T>
{
    /** Queues a painting of the image for the given request. */
    void enqueue(Callback<R, T> callback, R request);

    /** Paints into the image for a request; it can be queued as a {@link Callback} too. */
    interface Operation<R, T> extends Callback<R, T>
    {
        /**
         * @param image the image to paint into
         * @param request what to paint
         * @param lastPainted the result of the painting that is in the image now
         * @return the result of this painting
         */
        T apply(BufferedImage image, R request, T lastPainted);

        @Override
        default T paint(BufferedImage image, R request, T lastPainted) {
            return apply(image, request, lastPainted);
        }
    }

    /** Paints into the image for a queued request. */
    interface Callback<R, T>
    {
        /**
         * @param image the image to paint into
         * @param request what to paint
         * @param lastPainted the result of the painting that is in the image now
         * @return the result of this painting
         */
        T paint(BufferedImage image, R request, T lastPainted);
    }
}
