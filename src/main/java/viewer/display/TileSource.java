package viewer.display;

import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;

/**
 * A source of image tiles.
 *
 */
public interface TileSource {
	/**
	 * Determines if the requested tile is available for loading.
	 *
	 * @param key The tile to be checked.
	 * @return true if the tile can be loaded, false otherwise.
	 */
	boolean isAvailable(TileIndex key);

	/**
	 * Loads the requested tile.
	 *
	 * @param key A TileIndex object describing the requested tile.
	 * @return The tile.
	 * @throws Exception When anything goes wrong trying to load the tile.
	 */
	Tile loadTile(TileIndex key) throws Exception;
}
