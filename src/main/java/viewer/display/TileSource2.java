/*
 * Joins LayerTileSource tile access with CloseableImage open and close in one type, and provides
 * EMPTY, a source with no tiles.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.CloseableImage;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;

import java.io.IOException;

public interface TileSource2 extends LayerTileSource, CloseableImage
{

	/**
	 * Returned when a real source cannot be opened: getTile gives Tile.EMPTY, hasTile is false,
	 * and open() always throws.
	 */
	static TileSource2 EMPTY = new TileSource2()
	{
		@Override
		public Tile getTile(TileCoordinate tileCoord) { return Tile.EMPTY; }

		@Override
		public boolean hasTile(TileCoordinate tileCoord) { return false; }

		@Override
		public void open() throws IOException, MScopeException
		{
			throw new MScopeException("Empty Layer Tile Source cannot be opened");
		}

		@Override
		public boolean isOpen() { return false; }

		@Override
		public void close() throws IOException { }
	};

}
