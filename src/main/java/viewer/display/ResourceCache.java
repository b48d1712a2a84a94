package viewer.display;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.cache.CacheEvent;
import com.quatetix.mscope.common.cache.CacheListener;
import com.quatetix.mscope.common.cache.base.CacheBase;
import com.quatetix.mscope.common.cache.CacheValue;
import com.quatetix.mscope.common.cache.eviction.EvictionPolicy;
import com.quatetix.mscope.common.resources.space.Allocation;
import com.quatetix.mscope.common.resources.space.ResourceSpace;

/**
 * A cache whose values take their room in a resource space (memory): each value stored reserves its size there;
 * when the space lacks room, entries are evicted in the order of the eviction policy until the value fits. A value
 * that does not fit even then is not stored.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class ResourceCache<K, V extends CacheValue> implements Destroyable {

    private static final Logger LOG = Logger.getLogger(ResourceCache.class);

    private final CacheBase<K, V> cacheBase;
    private final ResourceSpace space;
    private final EvictionPolicy<K> eviction;
    private final Map<K, Allocation> allocations = new HashMap<K, Allocation>();

    /** Gives back the room of the evicted entries. */
    private final CacheListener<K> releaser = new CacheListener<K>() {
        @Override
        public void onCacheEvent(CacheEvent<? extends K> event) {
            if (event.getType() == CacheEvent.EVENT_TYPE.REMOVE) {
                for (K key : event.getKeys()) {
                    release(key);
                }
            }
        }
    };

    public ResourceCache(CacheBase<K, V> cacheBase, ResourceSpace space, EvictionPolicy<K> eviction) {
        this.cacheBase = cacheBase;
        this.space = space;
        this.eviction = eviction;
        cacheBase.addCacheListener(releaser);
    }

    /**
     * @return whether a value is stored for the key
     */
    @SuppressWarnings("unchecked")
    public boolean contains(Comparable<K> key) {
        return cacheBase.contains((K) key);
    }

    /**
     * @return the value stored for the key, null if none
     */
    @SuppressWarnings("unchecked")
    public V get(Comparable<K> key) {
        return cacheBase.get((K) key);
    }

    /**
     * Stores the value, evicting other entries when the space lacks room for it.
     *
     * @return the value stored for the key before, null if none
     */
    public V put(K key, V value) {
        long size = value.getSizeInBytes();
        synchronized (this) {
            release(key);
            long missing = size - space.getAvailableBytes();
            if (missing > 0) {
                cacheBase.evict(missing, eviction);
            }
            if (size > space.getAvailableBytes()) {
                LOG.debug("No room for " + key + " (" + size + " bytes), not cached");
                return null;
            }
            allocations.put(key, space.allocate(size));
        }
        return cacheBase.put(key, value);
    }

    /**
     * @return the bytes taken by the values stored
     */
    public long getSizeInBytes() {
        return cacheBase.getSizeInBytes();
    }

    public void addCacheListener(CacheListener<K> listener) {
        cacheBase.addCacheListener(listener);
    }

    public void removeCacheListener(CacheListener<K> listener) {
        cacheBase.removeCacheListener(listener);
    }

    private synchronized void release(K key) {
        Allocation allocation = allocations.remove(key);
        if (allocation != null) {
            space.release(allocation);
        }
    }

    /**
     * Gives back the room of all values and stops the eviction policy.
     */
    @Override
    public void destroy() {
        cacheBase.removeCacheListener(releaser);
        synchronized (this) {
            for (Allocation allocation : allocations.values()) {
                space.release(allocation);
            }
            allocations.clear();
        }
        eviction.destroy();
    }
}
