package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

/**
 * A persistent store of the encoded tiles of one layer, which must be opened before use.
 */
public interface LayerTileStore
{
	void open() throws IOException;

	boolean isOpen();

	void close() throws IOException;

	Tile getTile(TileCoordinate tileCoord) throws MScopeException, IOException, TileIndexException;

	boolean hasTile(TileCoordinate tileCoord);

	void putTile(TileCoordinate tileCoord, byte[] data) throws IOException;
}
