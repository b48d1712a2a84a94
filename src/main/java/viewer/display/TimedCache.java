package viewer.display;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.quatetix.mscope.common.Destroyable;

/**
 * A cache of values (such as opened tile sources) that are kept for a while after their last user gave them back.
 * {@link #get} opens the value of a spec through its entry (one entry per key of the spec), {@link #release} gives
 * it back and lets the subclass start the entry's time ({@link #touch}); the subclass drops expired entries with
 * {@link #removeEntry}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class TimedCache implements Destroyable {

    private final Map<Object, CacheItem> entries = new LinkedHashMap<Object, CacheItem>();

    /** The value each entry handed out last. */
    private final Map<CacheItem, Object> handedOut = new IdentityHashMap<CacheItem, Object>();

    /**
     * @return a new entry for the spec
     */
    protected abstract CacheReference newEntry(Object spec);

    /**
     * @return the key of the spec: specs with equal keys share one entry
     */
    protected abstract Object keyFor(Object spec);

    /**
     * @return whether a value given back is the value an entry handed out
     */
    protected abstract boolean isSameValue(Object value1, Object value2);

    /**
     * Called when the value of the entry was given back: the entry's time starts.
     */
    protected abstract void touch(CacheReference entry);

    /**
     * @return the value of the spec, from its entry (made on first use)
     */
    public Object get(Object spec) {
        CacheItem entry;
        synchronized (entries) {
            Object key = keyFor(spec);
            entry = entries.get(key);
            if (entry == null) {
                entry = (CacheItem) newEntry(spec);
                entries.put(key, entry);
            }
            Object value = entry.acquireValue();
            handedOut.put(entry, value);
            return value;
        }
    }

    /**
     * Gives back a value taken with {@link #get}; a value the cache did not hand out is ignored.
     */
    public void release(Object value) {
        CacheItem found = null;
        synchronized (entries) {
            for (Map.Entry<CacheItem, Object> handed : handedOut.entrySet()) {
                if (isSameValue(value, handed.getValue())) {
                    found = handed.getKey();
                    break;
                }
            }
        }
        if (found != null) {
            found.releaseValue();
            touch(found);
        }
    }

    /**
     * @return the entries now
     */
    protected List<CacheReference> getEntries() {
        synchronized (entries) {
            return new ArrayList<CacheReference>(entries.values());
        }
    }

    /**
     * Drops the entry and destroys it.
     */
    protected void removeEntry(CacheReference entry) {
        boolean removed;
        synchronized (entries) {
            removed = entries.values().remove(entry);
            handedOut.remove(entry);
        }
        if (removed) {
            entry.destroy();
        }
    }

    /**
     * Drops and destroys every entry.
     */
    @Override
    public void destroy() {
        List<CacheReference> all = getEntries();
        synchronized (entries) {
            entries.clear();
            handedOut.clear();
        }
        for (CacheReference entry : all) {
            entry.destroy();
        }
    }
}
