package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

import java.util.concurrent.locks.Lock;

/**
 * The renderer of a one-shot production (an export): it paints the requested position into a working buffer and
 * shows it only once the painting is complete, instead of showing every partial painting.
 */
public class OneShotRenderer extends BaseTileRenderer
{
    /** The buffer being painted, with the result of its last painting; guarded by the lock. */
    private TileBuffer working;

    /** The buffer of the completed painting that is shown; guarded by the lock. */
    private TileBuffer completed;

    @Override
    public void enqueue(ImageOperation.Callback<TilePosition, TileResult> callback, TilePosition position) {
        ImageSize size = position.getOuterArea().getSize();
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            return;
        }
        TileResult result;
        Lock lock = getLock();
        lock.lock();
        try {
            if (working == null || working.getWidth() != size.getWidth() || working.getHeight() != size.getHeight()) {
                working = new TileBuffer(size.getWidth(), size.getHeight());
            }
            TileResult last = working.getData() != null ? working.getData() : TileResult.EMPTY;
            result = callback.paint(working.getImage(), position, last);
            working.setData(result);
            if (result == null || !result.isCompletelyDecoded()) {
                return;
            }
            completed = working;
            working = null;
        } finally {
            lock.unlock();
        }
        publish(result);
    }

    @Override
    protected TileBuffer newTileBuffer() {
        return completed;
    }

    /**
     * Drops the painting under way; the completed one stays shown.
     */
    @Override
    public void cancelAll() {
        Lock lock = getLock();
        lock.lock();
        try {
            working = null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void discardResult(TileResult result) {
        discardTile(result);
    }

    @Override
    public void destroy() {
        Lock lock = getLock();
        lock.lock();
        try {
            working = null;
            completed = null;
        } finally {
            lock.unlock();
        }
        super.destroy();
    }
}
