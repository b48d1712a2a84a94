package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.resources.space.Allocation;
import com.quatetix.mscope.common.resources.space.ResourceSpace;
import com.quatetix.mscope.imaging.tile.LoadedTile;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps loaded tiles by key, each with the memory it takes reserved in a resource space. When the space is full,
 * the least recently used tiles that no slot of the pool holds are dropped to make room.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the tiles
 */
public class ResourceStore<K, V extends LoadedTile> implements Destroyable {

    private static final Logger LOG = Logger.getLogger(ResourceStore.class);

    private final Associator<K, V> associator;
    private final ResourceSpace resources;
    private final ResourcePool<K> pool;
    private final Map<K, Allocation> allocations = new HashMap<K, Allocation>();

    public ResourceStore(Associator<K, V> associator, ResourceSpace resources, ResourcePool<K> pool) {
        this.associator = associator;
        this.resources = resources;
        this.pool = pool;
    }

    boolean contains(K key) {
        return associator.contains(key);
    }

    V get(K key) {
        return associator.get(key);
    }

    /**
     * Stores the tile, making room for it when the space is full.
     *
     * @return the tile stored under the key before, or null
     */
    synchronized V put(K key, V value) {
        release(key);
        Allocation allocation = reserve(key, sizeOf(value));
        if (allocation != null) {
            allocations.put(key, allocation);
        }
        return associator.put(key, value);
    }

    private Allocation reserve(K key, long size) {
        while (true) {
            try {
                return resources.allocate(size);
            } catch (IllegalStateException full) {
                if (!evictOne(key)) {
                    LOG.debug("No tile can be evicted, keeping " + key + " without a reservation");
                    return null;
                }
            }
        }
    }

    private boolean evictOne(K keep) {
        for (K key : associator.keysByAge()) {
            if (!key.equals(keep) && !pool.isInUse(key)) {
                associator.remove(key);
                release(key);
                return true;
            }
        }
        return false;
    }

    private void release(K key) {
        Allocation allocation = allocations.remove(key);
        if (allocation != null) {
            resources.release(allocation);
        }
    }

    private static long sizeOf(LoadedTile tile) {
        BufferedImage image = tile.getImage();
        return image != null ? 4L * image.getWidth() * image.getHeight() : 0L;
    }

    /**
     * Drops every tile and gives back its memory.
     */
    @Override
    public synchronized void destroy() {
        for (Allocation allocation : allocations.values()) {
            resources.release(allocation);
        }
        allocations.clear();
        associator.clear();
    }
}
