/*
 * Stores the encoded tiles of one image layer and z-level in two files. Tile bytes are appended to
 * a data file, and each tile's coordinate, offset and length are appended as a record to an index
 * file. open() must run before getTile or putTile, because it creates the tile directory if
 * needed, reloads any existing index into the in-memory map and opens both files. Lookups consult
 * only the map, and reads seek into the data file using the stored offset and length.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

class IndexedLayerTileSource implements LayerTileStore
{
	private static final Logger LOG =
			Logger.getLogger(IndexedLayerTileSource.class);

	private final File indexFile;
	private final File dataFile;
	/**
	 * In-memory copy of the index. It is a TreeMap built without a comparator, so TileCoordinate
	 * keys must be Comparable.
	 */
	private final Map<TileCoordinate, TileIndexEntry> entries =
			Collections.synchronizedMap(new TreeMap<TileCoordinate, TileIndexEntry>());
	private final LevelIndex spec;
	private boolean initialized = false;
	private RandomAccessFile dataAccess;
	private DataOutputStream indexOutput;

	public IndexedLayerTileSource(LevelIndex spec)
	{
		this.spec = spec;
		indexFile = LayerTileFiles.indexFile(spec);
		dataFile = LayerTileFiles.dataFile(spec);
	}

	@Override
	public synchronized void open() throws IOException
	{
		if (!initialized)
		{
			File originalTileDir =
					LayerTileFiles.tileDirectory(new File(spec.getPath()));
			if (!originalTileDir.exists())
			{
				ensureDirectory(originalTileDir);
			}
			initStreams();
			initialized = true;
		}
	}

	@Override
	public synchronized boolean isOpen()
	{
		return initialized;
	}

	private void initStreams() throws IOException
	{
		// An empty or absent index file counts as new. An existing one is read before the append
		// stream opens, so its records are back in the map.
		boolean indexExists = indexFile.length() > 0;
		if (indexExists)
		{
			loadIndex();
		}
		indexOutput = new DataOutputStream(new FileOutputStream(indexFile,
				true));
		// In "rws" mode, each write to the data file is synchronously pushed to storage together
		// with its metadata.
		dataAccess = new RandomAccessFile(dataFile, "rws");
		if (!indexExists)
		{
			// The header is the 12-byte marker plus three 4-byte ints, 24 bytes in all, which is
			// why loadIndex seeks to 24 before reading records.
			indexOutput.writeBytes("$MSCOPEINDEX");
			indexOutput.writeInt(spec.getImageIndex());
			indexOutput.writeInt(spec.getLayer());
			indexOutput.writeInt(spec.getZLevel());
			indexOutput.flush();
		}
	}

	@Override
	public synchronized void close() throws IOException
	{
		if (initialized)
		{
			initialized = false;
			if (dataAccess != null)
			{
				dataAccess.close();
			}
			indexOutput.close();
		}
	}

	@Override
	public synchronized Tile getTile(TileCoordinate tileCoord)
			throws MScopeException, IOException, TileIndexException
	{
		if (!entries.containsKey(tileCoord))
		{
			throw new TileIndexException("Tile with coordinate: "
					+ TextUtils.describe(tileCoord) + "not in this layer");
		}

		TileIndexEntry entry = entries.get(tileCoord);
		dataAccess.seek(entry.getOffset());
		final byte[] data = new byte[entry.getLength()];

		dataAccess.readFully(data);
		return new AbstractTileResult()
		{
			@Override
			public byte[] getRawData() throws IOException, MScopeException
			{
				return data;
			}
		};
	}

	@Override
	public synchronized boolean hasTile(TileCoordinate tileCoord)
	{
		return entries.containsKey(tileCoord);
	}

	@Override
	public synchronized void putTile(TileCoordinate tileCoord, byte[] data)
			throws IOException
	{
		// The offset is the data file's current end, where the bytes are appended. With a
		// 1000-byte data file and a 300-byte tile, the entry is (1000, 300) and the file grows to
		// 1300 bytes.
		long offset = dataFile.length();
		int length = data.length;
		entries.put(tileCoord, new TileIndexEntry(offset, length));
		dataAccess.seek(dataAccess.length());
		dataAccess.write(data);
		// Each index record is int x, int y, long offset, int length, 20 bytes in all, the layout
		// loadIndex reads back.
		indexOutput.writeInt(tileCoord.getX());
		indexOutput.writeInt(tileCoord.getY());
		indexOutput.writeLong(offset);
		indexOutput.writeInt(length);
		indexOutput.flush();
	}

	/**
	 * Load existing index file
	 */
	private void loadIndex()
	{
		RandomAccessFile input = null;

		try
		{
			input = new RandomAccessFile(indexFile, "r");
			input.seek(0);
			byte[] marker = new byte[12];
			input.readFully(marker);
			// On a wrong marker no records are loaded and the map starts empty, while later
			// records are still appended after the existing file content.
			if ("$MSCOPEINDEX".equals(new String(marker)))
			{
				// skip the marker and the three int header fields
				input.seek(24);
				// Reads 20-byte records until the end of the file. A truncated final record makes
				// a read throw, which is logged below, and the entries read so far are kept.
				while (input.getFilePointer() < input.length())
				{
					entries.put(new TileCoordinate(input.readInt(), input
							.readInt()), new TileIndexEntry(input.readLong(),
							input.readInt()));
				}
			}
			else
			{
				LOG.warn("Index file " + indexFile.getAbsolutePath()
						+ " contains invalid marker " + new String(marker));
			}
		}
		catch (IOException e)
		{
			LOG.error("Error parsing layer index file: "
					+ indexFile.getAbsolutePath(), e);
		}
		finally
		{
			if (input != null)
			{
				IoUtils.closeQuietly(input);
			}
		}
	}

	protected void ensureDirectory(File dir) throws IOException
	{
		if (dir.exists())
		{
			if (!dir.isDirectory())
			{
				throw new IOException(dir.getPath()
						+ " already exists, and is not a directory");
			}
		}
		else
		{
			if (!dir.mkdirs())
			{
				throw new IOException("Could not create tile directory "
						+ dir.getPath());
			}
		}
	}

}
