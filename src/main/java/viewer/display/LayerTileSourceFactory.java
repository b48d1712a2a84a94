package viewer.display;

/**
 * Creates the tile source of a layer: tiles stored on disk, generated (and then stored) when missing.
 */
public final class LayerTileSourceFactory
{
	private LayerTileSourceFactory()
	{
	}

	public static TileSource2 create(TileSourceSpec spec)
	{
		return new GeneratedLayerTileSource(new IndexedLayerTileSource(spec.getLevelIndex()),
				TileGeneratorFactory.create(spec));
	}
}
