package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A cache of models that are shared by their users: {@link #get} makes the entry of a key on first use (see
 * {@link #createEntry}) and counts its users, {@link #release} counts them down and drops the entry, destroying it,
 * once none is left.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the models held by the entries
 * @param <M> the type the users give back
 * @param <S> the type handed to the users
 */
public abstract class AbstractCache<K, V, M, S extends M> implements Cache<K, M>, Destroyable {

    private static final Logger LOG = Logger.getLogger(AbstractCache.class);

    private final Map<K, Slot<K, V, M, S>> entries = new LinkedHashMap<K, Slot<K, V, M, S>>();

    /**
     * Makes the entry of a key that the cache does not hold.
     */
    public abstract CacheReference<K, V, M, S> createEntry(K key);

    /**
     * @return whether a model given back by a user is the one held by an entry
     */
    protected abstract boolean isSameModel(M model, V value);

    /**
     * Called when an entry is dropped, before it is destroyed.
     */
    protected void onEvict(CacheReference<K, V, M, S> entry) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Dropping cache entry " + entry.getKey());
        }
    }

    @Override
    public S get(K key) {
        synchronized (entries) {
            Slot<K, V, M, S> slot = entries.get(key);
            if (slot == null) {
                slot = new Slot<K, V, M, S>(createEntry(key));
                entries.put(key, slot);
            }
            slot.users++;
            return slot.entry.getState();
        }
    }

    @Override
    public void release(M model) {
        CacheReference<K, V, M, S> dropped = null;
        synchronized (entries) {
            for (Iterator<Slot<K, V, M, S>> it = entries.values().iterator(); it.hasNext();) {
                Slot<K, V, M, S> slot = it.next();
                if (isSameModel(model, slot.entry.getModel())) {
                    slot.users--;
                    if (slot.users <= 0 && !slot.entry.isActive()) {
                        it.remove();
                        dropped = slot.entry;
                    }
                    break;
                }
            }
        }
        if (dropped != null) {
            drop(dropped);
        }
    }

    /**
     * @return whether the cache holds an entry for the key
     */
    /**
     * @return whether the model of any entry in the cache satisfies the predicate
     */
    public boolean matches(ModelPredicate<M> predicate) {
        synchronized (entries) {
            for (Slot<K, V, M, S> slot : entries.values()) {
                if (predicate.accepts(slot.entry.getState())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean contains(K key) {
        synchronized (entries) {
            return entries.containsKey(key);
        }
    }

    /**
     * Drops every entry, in use or not.
     */
    @Override
    public void destroy() {
        List<CacheReference<K, V, M, S>> all = new ArrayList<CacheReference<K, V, M, S>>();
        synchronized (entries) {
            for (Slot<K, V, M, S> slot : entries.values()) {
                all.add(slot.entry);
            }
            entries.clear();
        }
        for (CacheReference<K, V, M, S> entry : all) {
            drop(entry);
        }
    }

    private void drop(CacheReference<K, V, M, S> entry) {
        try {
            onEvict(entry);
        } finally {
            entry.destroy();
        }
    }

    private static final class Slot<K, V, M, S> {
        private final CacheReference<K, V, M, S> entry;
        private int users;

        private Slot(CacheReference<K, V, M, S> entry) {
            this.entry = entry;
        }
    }
}
