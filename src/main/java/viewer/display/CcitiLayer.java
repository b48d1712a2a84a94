/*
 * Gives one pyramid level whose tiles sit at known offsets and lengths in a single file named
 * level-<layer>.cciti. The constructor builds a map from tile index to entry out of the level
 * description. open then opens that file for reading, and getTile returns tiles that read their
 * bytes only when asked. A single shared RandomAccessFile is used under a lock, so the seek and
 * the read of one tile stay together.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

class CcitiLayer extends AbstractLayerImage {

	/**
	 * Guards raf, since a seek and the read that follows must not interleave with another
	 * thread's.
	 */
	private final Object lock = new Object();
	/**
	 * Keyed by level and column/row, the same form that getTile receives, so lookups need the
	 * caller's level to match this layer's.
	 */
	private final Map<TileIndex, CcitiTileEntry> tileIndex;
	private final File file;
	private final int tileCols, tileRows;

	private RandomAccessFile raf;

	CcitiLayer(CcitiLayerInfo desc, File file) throws MScopeException, IOException {
		super(LevelIndex.of(desc.getLevel()), desc.getWidth(), desc.getHeight(), desc.getTileWidth(),
				desc.getTileHeight(), 0.0F, 0.0F);
		tileIndex = new HashMap<TileIndex, CcitiTileEntry>();
		this.file = file;
		this.tileCols = desc.getColumnCount();
		tileRows = desc.getRowCount();
		// Each listed entry is stored under this layer's level; a duplicate column/row keeps the
		// last entry.
		for (CcitiTileEntry entry : desc.getTiles()) {
			tileIndex.put(new TileIndex(TileLayerKey.of(desc.getLevel()), new TileCoordinate(entry.getColumn(),
					entry.getRow())), entry);
		}
		setDimensions(desc.getWidth(), desc.getHeight());
		// The resolution is the mean of the two axes, for example (0.5 + 0.7) / 2 = 0.6.
		setResolution((desc.getResolutionX() + desc.getResolutionY()) / 2.0);
	}

	@Override
	public void open() throws MScopeException, IOException {
		super.open();
		// The given file is treated as a directory holding one file per level, for example
		// level-2.cciti for layer 2.
		raf = new RandomAccessFile(new File(file, "level-" + getLayerId().getLayer() + ".cciti"), "r");
	}

	@Override
	public void close() throws IOException {
		IoUtils.closeQuietly(raf);
		// Clearing the map means a tile read after close returns an empty array instead of
		// touching the closed file.
		tileIndex.clear();
	}

	@Override
	public String getName(boolean verbose) throws MScopeException, IOException {
		return "CCITI Layer";
	}

	@Override
	public Tile getTile(final TileIndex tileIndex) throws MScopeException,
			TileIndexException {
		TileCoordinate coord = tileIndex.getCoordinate();
		// Coordinates outside the column/row grid give null, not an empty tile; inside the grid a
		// tile is returned even when no entry exists.
		if (coord.getX() >= 0 && coord.getX() < tileCols && coord.getY() >= 0 && coord.getY() < tileRows) {
			return new AbstractTileResult() {

				@Override
				public byte[] getRawData() throws IOException, MScopeException {
					// Reading is deferred until the raw data is requested, so getTile itself does
					// no I/O.
					return readTile(tileIndex);
				}

			};
		} else {
			return null;
		}
	}

	private byte[] readTile(TileIndex index) throws IOException {
		// A grid cell with no entry gives a zero-length array, not an error.
		CcitiTileEntry entry = tileIndex.get(index);
		if (entry != null) {
			synchronized (lock) {
				byte[] buffer = new byte[entry.getLength()];
				// The seek and read share raf's file pointer, which is why both run inside the
				// lock.
				raf.seek(entry.getOffset());
				raf.read(buffer);
				return buffer;
			}
		} else {
			return new byte[0];
		}
	}

}
