/*
 * Serves tiles from a keyed cache of tile data: isAvailable reports whether the cache holds the
 * index, and loadTile reads the entry for it.
 */
package viewer.display;

import com.quatetix.mscope.common.cache.KeyedCache;
import com.quatetix.mscope.imaging.tile.TileData;
import com.quatetix.mscope.imaging.tile.TileIndex;

public class CacheTileSource
    implements TileSource
{

    private final KeyedCache<TileIndex, TileData> cache;

    public CacheTileSource(KeyedCache<TileIndex, TileData> cache) {
        this.cache = cache;
    }

    @Override
    public boolean isAvailable(TileIndex index) {
        return cache.contains(index);
    }

    @Override
    public TileData loadTile(TileIndex index)
        throws Exception
    {
        // Exceptions thrown by the cache pass straight to the caller.
        return cache.get(index);
    }
}
