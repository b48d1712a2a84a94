package viewer.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the sources of the keys whose thumbnails are to be loaded: a subclass collects the keys in a pass
 * ({@link #clear()} or {@link #load}) and publishes them with {@link #finish()}; the listeners are told when the
 * published keys change.
 *
 * @param <T> the type of the keys
 */
public abstract class ThumbnailCacheOperationsBase<T> extends ValueHolder<Iterable<T>> implements MediaKeySource<T> {

    private List<T> pending = Collections.emptyList();

    protected ThumbnailCacheOperationsBase() {
        super(Collections.<T>emptyList());
    }

    /**
     * No keys in this pass.
     */
    protected synchronized void clear() {
        pending = Collections.emptyList();
    }

    /**
     * The keys of this pass.
     */
    protected synchronized void load(List<T> keys) {
        pending = Collections.unmodifiableList(new ArrayList<T>(keys));
    }

    /**
     * Publishes the keys of this pass.
     */
    protected void finish() {
        List<T> keys;
        synchronized (this) {
            keys = pending;
        }
        set(keys);
    }
}
