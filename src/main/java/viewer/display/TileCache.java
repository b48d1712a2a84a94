/*
 * Caches tile resources per display request. Each DisplayRequest gets a tracker that owns a
 * TileCacheEntry, which holds a resource store and the pool that store was built with. Every
 * getState call hands out a new tile handle backed by that store and registers its slot in the
 * pool; releaseTile undoes both and destroys the handle. A tracker stays active while any handle
 * is outstanding, and destroying it destroys the entry's store and pool.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.tile.TileData;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.util.HashMap;
import java.util.Map;

public class TileCache
    extends AbstractCache<DisplayRequest, TileCache.TileCacheEntry, TileHandle, TileHandle>
    implements CacheHook
{
    @Override
    protected boolean isSameModel(TileHandle requestKey, TileCacheEntry resources) {
        // Matches a handle to an entry by comparing the handle's key with the entry's request key.
        return ObjectUtils.equalsSafe(requestKey.getKey(), resources.getKey());
    }

    @Override
    public CacheReference<DisplayRequest, TileCacheEntry, TileHandle, TileHandle> createEntry(DisplayRequest requestKey) {
        return new TileTracker(requestKey);
    }


    private static class TileTracker
        implements CacheReference<DisplayRequest, TileCacheEntry, TileHandle, TileHandle>
    {
        private final DisplayRequest key;
        private final TileCacheEntry resources;
        /**
         * Maps each handed-out handle to its pool slot, so releaseTile can find the slot to
         * remove.
         */
        private final Map<TileHandle, TileSlot> tileEntries = new HashMap<TileHandle, TileSlot>();

        private TileTracker(DisplayRequest key) {
            this.key = key;
            this.resources = new TileCacheEntry(key);
        }

        @Override
        public void destroy() {
            resources.destroy();
        }

        public DisplayRequest getKey() {
            return key;
        }

        public TileCacheEntry getModel() {
            return resources;
        }


        @Override
        public boolean hasTileMatching(ModelPredicate predicate) {
            for(TileHandle slot : tileEntries.keySet()) {
                if (predicate.accepts(slot)) {
                    return true;
                }
            }

            return false;
        }

        public TileHandle getState() {
            // A new slot and handle are made on each call, so two calls give two separate handles,
            // each with its own slot in the pool.
            TileSlot pooledSlot = new TileSlot();
            TileHandle tile = new PooledTile(key, resources.getStore(), pooledSlot);

            resources.getPool().add(pooledSlot);
            tileEntries.put(tile, pooledSlot);

            return tile;
        }

        public void releaseTile(TileHandle tile) {
            // Removes the slot from both the map and the pool before destroying the handle.
            resources.getPool().remove(tileEntries.remove(tile));
            tile.destroy();
        }


        @Override
        public boolean isActive() {
            return ! tileEntries.isEmpty();
        }
    }


    public static class TileCacheEntry
        implements Destroyable
    {

        private final DisplayRequest cache;
        private final ResourceStore<TileIndex, TileData> store;
        private final ResourcePool<TileIndex> pool;

        private TileCacheEntry(DisplayRequest cache) {
            this.cache = cache;

            Associator associator = new Associator<>();
            MemoryResources resources = MemoryResources.getInstance();
            // The pool is created first because the store is constructed with it.
            this.pool = new ResourcePool<TileIndex>();
            this.store = new ResourceStore<TileIndex, TileData>(associator, resources, pool);
        }

        @Override
        public void destroy() {
            // The store is destroyed before the pool it was built with.
            store.destroy();
            pool.destroy();
        }


        public DisplayRequest getKey() {
            return cache;
        }


        public ResourceStore<TileIndex, TileData> getStore() {
            return store;
        }


        public ResourcePool<TileIndex> getPool() {
            return pool;
        }
    }
}
