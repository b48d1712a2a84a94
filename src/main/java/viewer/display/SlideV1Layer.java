package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils.ImageType;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Layer of a SlideV1 image file.
 */
class SlideV1Layer extends AbstractLayerImage {

	//========================================
	// Members
	//----------------------------------------
	
	/**
	 * Downsampling factor of this layer, a power of two.
	 */
	protected int scale;
	
	protected AffineTransform scaleTransform;
	protected AffineTransform inverseScaleTransform;
	protected int tilesAcross;
	protected int tilesDown;

	/**
	 * One more than the number of tiles, where last tile is the offset after the last tile.
	 * The number of tiles can be derived by subtracting one from the offset array length.
	 */
	private long[] tileOffsets;
	
	protected SlideImage2 reader;
	
	//========================================
	// Constants
	//----------------------------------------
	
	private static final Logger LOG = Logger.getLogger(SlideV1Layer.class);

	/**
	 * Creates the layer and sizes its tile offset table.
	 */
	public SlideV1Layer(SlideImage2 reader, int level, int width, int height, int layers, int levels) 
			throws MScopeException, IOException {
		
		super(LevelIndex.of(level), width, height, layers, levels, 0, 0);
		setDimensions(width, height);

		this.reader = reader;
		
		// Each layer halves the previous one, so layer 3 has scale 8.
		scale = 1 << layerId.getLayer();

		scaleTransform = AffineTransform.getScaleInstance(scale, scale);
		inverseScaleTransform = AffineTransform.getScaleInstance(1D / scale, 1D / scale);

		// Round up both the scaled size and the tile count
		tilesAcross = (width + scale - 1) / scale + reader.getTileWidth() - 1;
		tilesAcross /= reader.getTileWidth();
		tilesDown = (height + scale - 1) / scale + reader.getTileHeight() - 1;
		tilesDown /= reader.getTileHeight();

		// The extra slot holds the end offset of the last tile, so getTileSize can always read
		// entry n+1.
		tileOffsets = new long[tilesAcross * tilesDown + 1];
	}

	@Override
	public float getScaleX() {
		return 0;
	}

	@Override
	public float getScaleY() {
		return 0;
	}	
	
	//========================================
	// Public accessors
	//----------------------------------------

	/**
	 * Return the given tile; errors while locating its data are logged.
	 * @param tileId the tile position
	 * @return the tile, or null if it could not be created
	 * @throws TileIndexException if the position lies outside the layer
	 */
	public LayerTile readTile(TileIndex tileId) throws TileIndexException {
		if (tileId.getX() < 0 || tileId.getX() >= tilesAcross) {
			throw new TileIndexException("Tile x coordinate of " + tileId.getX() + 
					" is invalid, must be between 0 and " + (tilesAcross - 1));
		}
		
		if (tileId.getY() < 0 || tileId.getY() >= tilesDown) {
			throw new TileIndexException("Tile y coordinate of " + tileId.getY() + 
					" is invalid, must be between 0 and " + (tilesDown - 1));
		}
	    
		LayerTile tile = null;
		try {
			// Any failure after the range checks, including the index check below, is logged and
			// turns into a null result rather than an exception.
			tile = createTile(getBounds().intersection(new Rectangle(
					tileId.getX() * reader.getTileWidth(),
					tileId.getY() * reader.getTileHeight(), 
					reader.getTileWidth(), 
					reader.getTileHeight())));
		
			final int tileNumber = tileId.getY() * tilesAcross + tileId.getX();
		
			if (tileNumber >= tileOffsets.length) {
				throw new TileIndexException("Invalid tile index " + tileNumber + 
						", must be < " + tileOffsets.length);
			}
			
			long offset = tileOffsets[tileNumber];
			if (offset < 0) {
				throw new IOException("Negative file offset for tile " + tileId + ": " + offset);
			}
		
			tile.setLocation(offset, getTileSize(tileId));
		} catch (Exception e) {
			LOG.error("", e);
			tile = null;
		}
		return tile;
	}
	
	/**
	 * Return the size, in bytes, of the given tile, or 0 if it lies outside the layer.
	 * @param tileId the tile position
	 * @return the tile's data length
	 */
	public int getTileSize(TileIndex tileId) throws IOException, MScopeException {
		final int tileNumber = tileId.getY() * tilesAcross + tileId.getX();
		int size = 0;
		// Negative coordinates are not checked here.
		if (tileId.getX() < tilesAcross && tileId.getY() < tilesDown) {
			size = (int)(tileOffsets[tileNumber + 1] - tileOffsets[tileNumber]);
		}
		return size;
	}

	@Override
	public String getName(boolean html) {
		return "Layer " + layerId.getLayer() + 
				", " + width + "x" + height + 
				", scale=" + scale +
				", tiles=" + tilesAcross + "x" + tilesDown;
	}
	
	@Override
	public String getImageId() throws MScopeException {
		return ImageType.SLIDEV1.getManufacturer();
	}

	protected class LayerTile extends AbstractTileResult {
		
		LayerTile(Rectangle bounds) {
			this.bounds = bounds;
		}
		
		private void setLocation(long offset, int size) throws MScopeException {
			this.offset = offset;
			this.size = size;
			// For example, with 256x256 tiles the limit is 1,769,472 bytes.
			if (this.size > reader.getTileWidth() * reader.getTileHeight() * 3 * 3 * 3) {
				throw new MScopeException("image file corrupt, data too large: " + this.size);
			}
		}

		@Override
		public byte[] getRawData() throws IOException
		{
			// The file handle is shared, so seek and read must stay together under one lock to
			// keep another reader from moving the position.
			synchronized (reader.randomAccessFile) {
				reader.randomAccessFile.seek(offset);
				byte[] tileData = new byte[size];
				reader.randomAccessFile.readFully(tileData);
				return tileData;
			}
		}

		protected long offset = -1;
		protected int size;
		@SuppressWarnings("unused")
		protected Rectangle bounds;
	}
	
	protected LayerTile createTile(Rectangle bounds) {
		return new LayerTile(bounds);
	}
			
	//========================================
	// Integration with Imaging abstractions
	//----------------------------------------
	
	public int getHeaderSize() {
		// The header is 1 byte for the index, 4 for width and 4 for height, plus 4 bytes per
		// offset entry. For example, 2x3 tiles give 9 + 4*7 = 37.
		return 9 + 4 * (tilesAcross * tilesDown + 1);
	}
	
	public void readHeader() throws MScopeException {
		try {
			synchronized (reader.randomAccessFile) {
				long pos = reader.randomAccessFile.getFilePointer();
				// Stored offsets are relative to the end of this layer's header. After the full
				// header is read, the file pointer rests at dataPos.
				long dataPos = pos + getHeaderSize(); // Skip layer header and tile directory, read in full

				// read the layer header
				int index = reader.randomAccessFile.read();
				// Layers are stored in reverse order. With 3 layers, layer 0 must carry index 2.
				int expectedIndex = reader.layers.length - 1 - layerId.getLayer();
				if (index != expectedIndex) {
					throw new MScopeException("layer index in file is " + index + ", expected " + expectedIndex);
				}
				int w = reader.randomAccessFile.readInt();
				int h = reader.randomAccessFile.readInt();
				// Width and height come from the file, but the tile counts and the offset table
				// keep their constructor sizes.
				width = w;
				height = h;

				// read offsets of tiles within this section of file
				int count = 0;
				for (int y = 0; y < tilesDown; y++) {
					for (int x = 0; x < tilesAcross; x++) {
						// Each offset is a signed 32-bit int added to dataPos. readTile rejects
						// only negative absolute results.
						tileOffsets[count++] = dataPos + reader.randomAccessFile.readInt();
					}
				}
				tileOffsets[count] = dataPos + reader.randomAccessFile.readInt();
			}
		} catch (Throwable e) {
			throw new MScopeException(e);
		}
	}

	public com.quatetix.mscope.ems.imaging.virtual.Tile fetchTile(TileIndex tileId) 
			throws MScopeException, TileIndexException {
		try {
			return readTile(tileId);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new TileIndexException("Tile index out of bounds", e);
		}
	}

	@Override
	public com.quatetix.mscope.ems.imaging.virtual.Tile getTile(TileIndex tileId)
			throws LevelIndexException, MScopeException, IOException,
			TileIndexException {
		return readTile(tileId);
	}

}
