package viewer.display;

import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

/**
 * The place of one tile handle in a {@link ResourcePool}: the tiles that the handle shows now, which the store
 * keeps while they are shown.
 */
public class TileSlot {

    private volatile TileSet2 activeTiles = TileSet2.EMPTY;

    /**
     * Sets the tiles shown now (by the handle of the slot).
     */
    void setActiveTiles(TileSet2 tiles) {
        this.activeTiles = tiles != null ? tiles : TileSet2.EMPTY;
    }

    /**
     * @return whether the key is a tile shown now
     */
    boolean holds(Object key) {
        return key instanceof TileIndex && activeTiles.containsTile((TileIndex) key);
    }
}
