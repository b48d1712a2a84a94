package viewer.display;

import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileData;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

/**
 * The tiles of one displayed slide as one user sees them in the shared store of the slide: the tiles it shows are
 * kept in its slot of the pool. Once destroyed it shows nothing and stores no more tiles.
 */
public class PooledTile implements TileHandle {

    private final DisplayRequest key;
    private final ResourceStore<TileIndex, TileData> store;
    private final TileSlot slot;
    private volatile boolean destroyed;

    public PooledTile(DisplayRequest key, ResourceStore<TileIndex, TileData> store, TileSlot slot) {
        this.key = key;
        this.store = store;
        this.slot = slot;
    }

    @Override
    public DisplayRequest getKey() {
        return key;
    }

    @Override
    public void setActiveTiles(TileSet2 tiles) {
        if (!destroyed) {
            slot.setActiveTiles(tiles);
        }
    }

    @Override
    public boolean contains(TileIndex index) {
        return store.contains(index);
    }

    @Override
    public TileData get(TileIndex index) {
        return store.get(index);
    }

    /**
     * Stores a loaded tile; ignored once the handle is destroyed (a download that ends late).
     */
    @Override
    public Tile put(TileIndex index, Tile tile) {
        if (destroyed) {
            return null;
        }
        TileData data = tile instanceof TileData ? (TileData) tile : new TileData(index, tile.getImage());
        return store.put(index, data);
    }

    @Override
    public void destroy() {
        destroyed = true;
        slot.setActiveTiles(TileSet2.EMPTY);
    }
}
