package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;

import java.io.File;

/**
 * Where the tiles generated for a layer of a slide file are stored: an index and a data file per layer, in the
 * slide's ".mscopedir" directory.
 */
public final class LayerTileFiles
{
	private LayerTileFiles()
	{
	}

	/** The directory that holds the generated tiles of the given slide file. */
	public static File tileDirectory(File original)
	{
		return new DataFileLayout(original).getRoot();
	}

	/** The index file (tile coordinate to offset and length) of the layer. */
	public static File indexFile(LevelIndex spec)
	{
		return new File(tileDirectory(new File(spec.getPath())), baseName(spec) + ".idx");
	}

	/** The data file (concatenated encoded tiles) of the layer. */
	public static File dataFile(LevelIndex spec)
	{
		return new File(tileDirectory(new File(spec.getPath())), baseName(spec) + ".dat");
	}

	private static String baseName(LevelIndex spec)
	{
		return "generated_image" + spec.getImageIndex() + "_layer" + spec.getLayer() + "_z" + spec.getZLevel();
	}
}
