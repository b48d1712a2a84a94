/*
 * Serves tiles from a persistent LayerTileStore and fills gaps on demand with a TileGenerator. A
 * missing tile is generated once, written to the store, and read from the store on later requests.
 * Opening, closing and the open state concern only the store.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

class GeneratedLayerTileSource implements TileSource2
{
	private final LayerTileStore store;
	private final TileGenerator generator;

	public GeneratedLayerTileSource(
			LayerTileStore store,
			TileGenerator generator)
	{
		this.store = store;
		this.generator = generator;
	}

	@Override
	public Tile getTile(TileCoordinate tileCoord)
		throws TileIndexException, MScopeException, IOException,
		       LevelIndexException
	{
		Tile tile;

		if (store.hasTile(tileCoord))
		{
			tile = store.getTile(tileCoord);
		}
		else
		{
			// The generated tile's encoded bytes are persisted before returning, so the next
			// request for this coordinate takes the store branch instead of rendering again.
			tile = generator.getTile(tileCoord);
			store.putTile(tileCoord, tile.getEncodedData());
		}

		return tile;
	}

	@Override
	public boolean hasTile(TileCoordinate tileCoord)
	{
		// Also true for tiles not yet stored, as long as the generator reports that it could
		// produce them.
		return (store.hasTile(tileCoord) || generator.canGenerate(tileCoord));
	}

	@Override
	public void open() throws IOException, MScopeException
	{
		store.open();
	}

	@Override
	public boolean isOpen()
	{
		return store.isOpen();
	}

	@Override
	public void close() throws IOException
	{
		store.close();
	}

	@Override
	public String toString()
	{
		StringBuilder b;

		b = new StringBuilder();
		b.append("GeneratedLayerTileSource { ")
		.append(TextUtils.describe(store))
		.append(", ")
		.append(TextUtils.describe(generator))
		.append(" }");

		return b.toString();
	}
}
