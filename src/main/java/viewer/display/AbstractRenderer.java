package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * The base of a renderer of decoded tiles: it holds the last result published by the decoding, and renders the
 * tile buffer that the subclass keeps to an image, under the subclass's lock. As an image producer it hands out
 * that buffer with the painted position of the current result, and tells its listeners of each result published.
 *
 * @param <T> the type of the painted position of a result
 * @param <R> the type of the results published
 */
public abstract class AbstractRenderer<T, R> implements Renderer, Destroyable, ImageProducer<T> {

    private final R empty;
    private volatile R current;
    private final List<ImageProducerListener<T>> listeners = new CopyOnWriteArrayList<ImageProducerListener<T>>();

    /**
     * @param empty the result held before any is published (and after the published one is discarded)
     */
    protected AbstractRenderer(R empty) {
        this.empty = empty;
        this.current = empty;
    }

    /**
     * @return the lock to hold while reading the tile buffer
     */
    protected abstract Lock getLock();

    /**
     * @return the painted position of a result
     */
    protected abstract T asTile(R result);

    /**
     * @return the buffer holding the rendered tile, or null when there is none
     */
    protected abstract TileBuffer<?> getTileBuffer();

    /**
     * Makes a result the current one.
     */
    protected void publish(R result) {
        current = result == null ? empty : result;
        T value = getValue();
        for (ImageProducerListener<T> listener : listeners) {
            listener.imageChanged(this, value);
        }
    }

    /**
     * @return the result published last (the empty one while none is shown)
     */
    public R getLastResult() {
        return current;
    }

    /**
     * @return the painted position of the current result
     */
    @Override
    public T getValue() {
        return asTile(current);
    }

    @Override
    public void addListener(ImageProducerListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ImageProducerListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the rendered tile (null when there is none) and the painted position of the current result to the
     * visitor, under the subclass's lock.
     */
    @Override
    public void withImage(ImageVisitor<T> visitor) {
        Lock lock = getLock();
        lock.lock();
        try {
            visitor.visit(currentImage(), getValue());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void requestImage(final Sink<T> sink) {
        withImage(new ImageVisitor<T>() {
            @Override
            public void visit(BufferedImage image, T position) {
                sink.accept(image, position);
            }
        });
    }

    @Override
    public void requestImage(final ImageListener listener) {
        withImage(new ImageVisitor<T>() {
            @Override
            public void visit(BufferedImage image, T position) {
                listener.onImage(image);
            }
        });
    }

    /**
     * Goes back to the empty result.
     */
    @Override
    public void release() {
        current = empty;
    }

    private BufferedImage currentImage() {
        TileBuffer<?> buffer = getTileBuffer();
        return buffer == null ? null : buffer.getImage();
    }

    /**
     * The painted tile is no longer shown: when it is the current result, the renderer goes back to the empty one.
     */
    public void discardTile(T tile) {
        R result = current;
        if (tile != null && result != empty && tile.equals(asTile(result))) {
            current = empty;
        }
    }

    /**
     * Draws the rendered tile onto the image (scaled to it when the sizes differ).
     */
    @Override
    public void render(BufferedImage image) {
        Lock lock = getLock();
        lock.lock();
        try {
            TileBuffer<?> buffer = getTileBuffer();
            if (buffer == null) {
                return;
            }
            Graphics2D g = image.createGraphics();
            try {
                g.drawImage(buffer.getImage(), 0, 0, image.getWidth(), image.getHeight(), null);
            } finally {
                g.dispose();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return 100 once a result has been published, 0 before
     */
    @Override
    public int getProgress() {
        return current == empty ? 0 : 100;
    }

    @Override
    public void destroy() {
        current = empty;
        listeners.clear();
    }
}
