package com.quatetix.mscope.common.cache.base;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.cache.CacheEvent;
import com.quatetix.mscope.common.cache.CacheListener;
import com.quatetix.mscope.common.cache.CacheValue;
import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.cache.eviction.EvictionPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The store of a cache: keeps the values in the order of their last use, counts the bytes they occupy, gives
 * entries up as an {@link EvictionPolicy} chooses, and tells its listeners of every entry added or removed.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class CacheBase<K, V extends CacheValue> implements TileCache<K, V>, Destroyable {

    private static final Logger LOG = Logger.getLogger(CacheBase.class);

    /** Access-ordered: iteration starts with the least recently used entry. */
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final List<CacheListener<? super K>> listeners = new CopyOnWriteArrayList<CacheListener<? super K>>();
    private long sizeInBytes;

    @Override
    public synchronized boolean contains(K key) {
        return entries.containsKey(key);
    }

    /**
     * @return the value of the key, or null; the entry counts as used now
     */
    public synchronized V get(K key) {
        return entries.get(key);
    }

    /**
     * Stores the value, replacing (and uncounting) the one stored under the key before.
     */
    @Override
    public V put(K key, V value) {
        V previous;
        long total;
        synchronized (this) {
            previous = entries.put(key, value);
            if (previous != null) {
                sizeInBytes -= previous.getSizeInBytes();
            }
            sizeInBytes += value.getSizeInBytes();
            total = sizeInBytes;
        }
        fire(new SimpleCacheEvent<K>(this, CacheEvent.EVENT_TYPE.ADD, key, total));
        return previous;
    }

    /**
     * Removes entries, in the order the policy chooses among all keys (least recently used first), until at
     * least the given number of bytes is freed or the policy offers no more entries.
     *
     * @return the number of bytes freed
     */
    public long evict(long bytes, EvictionPolicy<K> policy) {
        Set<K> removed = new LinkedHashSet<K>();
        long freed = 0;
        long total;
        synchronized (this) {
            List<K> candidates = policy.selectEvictions(new ArrayList<K>(entries.keySet()));
            for (K key : candidates) {
                if (freed >= bytes) {
                    break;
                }
                V value = entries.remove(key);
                if (value != null) {
                    freed += value.getSizeInBytes();
                    removed.add(key);
                }
            }
            sizeInBytes -= freed;
            total = sizeInBytes;
        }
        if (!removed.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Evicted " + removed.size() + " entries, " + freed + " bytes; " + total + " bytes left");
            }
            fire(new SimpleCacheEvent<K>(this, CacheEvent.EVENT_TYPE.REMOVE, Collections.unmodifiableSet(removed),
                    total));
        }
        return freed;
    }

    /**
     * @return the bytes occupied by the values held
     */
    public synchronized long getSizeInBytes() {
        return sizeInBytes;
    }

    public void addCacheListener(CacheListener<? super K> listener) {
        listeners.add(listener);
    }

    public void removeCacheListener(CacheListener<? super K> listener) {
        listeners.remove(listener);
    }

    /**
     * Forgets every entry and every listener.
     */
    @Override
    public void destroy() {
        listeners.clear();
        synchronized (this) {
            entries.clear();
            sizeInBytes = 0;
        }
    }

    private void fire(CacheEvent<K> event) {
        for (CacheListener<? super K> listener : listeners) {
            try {
                listener.onCacheEvent(event);
            } catch (RuntimeException e) {
                LOG.warn("Cache listener failed", e);
            }
        }
    }
}
