package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

/**
 * Supplies the tiles of one layer (one image, level and z-level) of a slide.
 */
public interface LayerTileSource
{
	Tile getTile(TileCoordinate tileCoord) throws TileIndexException, MScopeException, IOException, LevelIndexException;

	boolean hasTile(TileCoordinate tileCoord);
}
