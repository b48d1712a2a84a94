/*
 * Paints into one of two tile buffers and swaps them under a caller-supplied lock, so the buffer
 * returned by getDisplayed is always one whose paint finished. render calls renderLocked and
 * retries it once after an OutOfMemoryError. renderLocked reuses the working buffer's image when
 * the size matches and allocates otherwise. It paints with the payload from the previous pass,
 * stores the new payload on the buffer, swaps working and displayed, and then publishes the
 * payload outside the lock. reset, clear and destroy only drop both references.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;

import java.awt.image.BufferedImage;
import java.util.concurrent.locks.Lock;

/** Double-buffered image cache whose buffers carry associated data. */
public class DoubleBufferedTileCache<R extends RequestedImagePosition, T, I extends TileBuffer<T>>
    implements Destroyable {

    public interface TileFactory<I extends TileBuffer> {

        I wrap(BufferedImage image);

        I allocate(int width, int height);

    }

    public interface TileReleaser<T> {

        void publishResult(T data);

    }

    private final TileFactory<I> factory;

    private final Lock lock;

    private final TileReleaser<T> publisher;

    private final T defaultData;

    private volatile I working = null;

    private volatile I displayed = null;

    public DoubleBufferedTileCache(TileFactory<I> factory, Lock lock,
        TileReleaser<T> publisher, T defaultData) {
        this.factory = factory;
        this.lock = lock;
        this.publisher = publisher;
        this.defaultData = defaultData;
    }

    /**
     * A second OutOfMemoryError from the retry is not caught and propagates to the caller; an
     * interrupt during the pause is swallowed and the retry still runs.
     */
    public void render(ImageOperation.Callback<R, T> operation, R request, ImageSize dims) {
        try {
            renderLocked(operation, request, dims);
        } catch (OutOfMemoryError e) {
            // hint a GC, wait briefly and retry once
            System.gc();
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
                // no handler
            }
            System.gc();

            renderLocked(operation, request, dims);
        }
    }

    private void renderLocked(ImageOperation.Callback<R, T> operation, R request, ImageSize dims) {
        // Read before locking: the previous payload comes from the buffer that may be repainted,
        // or is defaultData when there is no working buffer, such as the first pass or just after
        // reset.
        final I last = working;
        T lastPayload = last != null ? last.getData() : defaultData;

        I model = null;
        T payload = null;

        try {
            lock.lock();

            // Size check: a 512x512 request with a 512x512 working buffer wraps the same image in
            // a fresh buffer; a 512x256 request discards it and allocates anew.
            if (last != null && last.getWidth() == dims.getWidth()
                && last.getHeight() == dims.getHeight()) {
                // reuse buffer across passes
                model = factory.wrap(last.getImage());
            } else {
                // allocate a new buffer for the new size
                if (working != null) {
                    // Destroyed only on a size change; a reused image is never destroyed here.
                    working.destroy();
                }
                working = null;

                // Zero or negative dimensions leave model null, so nothing is painted or swapped
                // and working stays null.
                if (dims.getWidth() > 0 && dims.getHeight() > 0) {
                    model = factory.allocate(dims.getWidth(), dims.getHeight());
                }
            }

            working = model;
            if (model != null) {
                payload = operation.paint(model.getImage(), request, lastPayload);
                model.setData(payload);

                // Swap: the freshly painted buffer becomes displayed and the old displayed buffer
                // becomes working, so it is the size-checked candidate on the next pass.
                I temp = displayed;
                displayed = working;
                working = temp;
            }
        } finally {
            lock.unlock();
        }

        // Published after unlocking. If this pass painted nothing but an earlier buffer is still
        // displayed, the published payload is null.
        if (displayed != null) {
            publisher.publishResult(payload);
        }
    }

    public I getDisplayed() {
        return displayed;
    }

    /**
     * Clear cached outputs. After this call there is no displayed image and the caches have been reset.
     */
    public void reset() {
        try {
            lock.lock();

            // References are dropped without destroying the buffers, so the next render sees no
            // working buffer and allocates a fresh one.
            working = null;
            displayed = null;
        } finally {
            lock.unlock();
        }
    }

    /** Alias for {@link #reset()} */
    public void clear() {
        reset();
    }

    @Override
    public void destroy() {
        // explicitly detach caches without releasing any payload
        try {
            lock.lock();

            working = null;
            displayed = null;
        } finally {
            lock.unlock();
        }
    }

}
