package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.cache.KeyedCache;
import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileData;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

/**
 * The tiles of one displayed slide, taken from the shared tile store: downloaded tiles are put into it, the painter
 * reads them back, and the tiles of the active tile set are kept while it shows them. Destroying it gives its tiles
 * back to the store.
 */
public interface TileHandle extends TileCache<TileIndex, Tile>, KeyedCache<TileIndex, TileData>, Destroyable {

    /**
     * @return the displayed slide the tiles belong to
     */
    DisplayRequest getKey();

    /**
     * The tiles now shown; the others may be evicted first.
     */
    void setActiveTiles(TileSet2 tiles);
}
