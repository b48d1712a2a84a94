package com.quatetix.mscope.ems.imaging.virtual.type.tiff;

import viewer.display.TiffUtils;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Rectangle;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Represents a single layer of the Tiff image. This will represent the base image as well as the
 * pyramid layers that the image contains
 */
public class TiffLayer extends AbstractLayerImage {
    protected static final Logger logger = Logger.getLogger(TiffVirtualImage.class);
    /** The stream. */
    protected final SeekableStream stream;

    /** The index of the directory. */
    protected int directoryIndex;

    /** The directory. */
    protected final TIFFDirectory2GB directory;

    /** The params. */
    protected ParameterBlock params;

    /** The tile counts. */
    protected int tilesX, tilesY;

    private int scale;

    /** The tile cache. */
    private final Map<TileCoordinate, TiffTile> tileCache = Collections.synchronizedMap(new TreeMap<TileCoordinate, TiffTile>());

    /** The offsets. */
    protected long[] offsets;

    /** The byte counts. */
    protected long[] byteCounts;

    /** The data. */
    protected byte[] data;

    /**
     * Instantiates a new layer of a Tiff image.
     *
     * @param stream the stream
     * @param index the level index
     * @param directoryIndex the index of the TIFFDirectory in the directories list
     * @param directory the directory
     * @param params the parameter block
     */
    public TiffLayer(SeekableStream stream, int index, int directoryIndex, TIFFDirectory2GB directory, ParameterBlock params) {
        this.stream = stream;
        this.directoryIndex = directoryIndex;
        this.directory = directory;
        this.params = params;

        // Dimensions are read first. A failure there is only logged, so the layer is still
        // constructed and the resolution is read regardless.
        readDimensions(directory);
        readResolution(directory, index);
    }

    /**
     * A missing or unreadable ImageWidth/ImageLength is logged at info level and not rethrown, so
     * the dimensions stay as they were.
     */
    protected void readDimensions(final TIFFDirectory2GB directory) {
        try {
            // ImageWidth and ImageLength
            setDimensions(TiffUtils.getIntField(directory, 256, 0),
                    TiffUtils.getIntField(directory, 257, 0));
        }
        catch (Exception ex) {
            logger.info("Could not set layer dimensions", ex);
        }
    }

    /**
     * Stores micrometres per pixel, averaged over both axes. Example: unit 2 (inch) with 50800
     * pixels per inch on both axes gives 25400 / 50800 = 0.5. Unit 1 or a non-positive resolution
     * leaves the resolution unset. Any other unit than 2 or 3 sets it to 0.
     */
    protected void readResolution(final TIFFDirectory2GB directory, final int index) {
        // ResolutionUnit, XResolution and YResolution
        final int resolutionUnit = TiffUtils.getIntField(directory, 296, 1);
        final double xResolution = TiffUtils.getDoubleField(directory, 282, 0.0);
        final double yResolution = TiffUtils.getDoubleField(directory, 283, 0.0);
        if (resolutionUnit != 1 && xResolution > 0.0 && yResolution > 0.0) {
            double unitDivisor = 0.0;
            switch (resolutionUnit) {
            case 2: // inch
                unitDivisor = 25400.0;
                break;
            case 3: // centimeter
                unitDivisor = 10000.0;
                break;
            default:
                break;
            }
            setResolution(unitDivisor / ((xResolution + yResolution) / 2.0));
        }
    }

    @Override
    public void setLayerId(final LevelIndex imageDimensions) {
        layerId = imageDimensions;
        // Scale is 2 to the power of the layer number, so layer 3 gives 8.
        scale = 1 << layerId.getLayer();
    }

    @Override
    public String getName(final boolean abbrev) {
        return "TIFFLayer " + (layerId != null ? layerId.getLayer() : "-") + " size=" + width + "x" + height
                + " scale=" + scale + " tilesize=" + layerWidth + "x" + layerHeight;
    }

    /**
     * Sets the offsets.
     *
     * @param offsets the new offsets
     */
    public void setOffsets(final long[] offsets) {
        this.offsets = offsets;
    }

    /**
     * Sets the byte counts.
     *
     * @param byteCounts the new byte counts
     */
    public void setByteCounts(final long[] byteCounts) {
        this.byteCounts = byteCounts;
    }

    /**
     * Gets the offsets.
     *
     * @return the offsets
     */
    public long[] getOffsets() {
        return offsets;
    }

    /**
     * Set the JPEGTables data.
     *
     * @param data the value of the JPEGTables field, if present
     * @param offset the offset into the given array if present
     * @param length the length of the data in the given array if present
     */
    public void setData(final byte[] data, final int offset, final int length) {
        // Only the array reference is kept. Tiles capture it when they are first built and are
        // then cached, so this must be called before the first getTiffTile if the tables are to
        // reach them.
        this.data = data;
    }

    /**
     * Optional hook for subclasses that need access to the directory
     */
    protected void onDirectoryRead(final TIFFDirectory2GB directory) {
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.TIFF.getManufacturer();
    }

    /**
     * Tile offsets.
     *
     * @param level the level
     * @return the list
     */
    protected List<Long> tileOffsets(final TileIndex level) {
        final List<Long> list = new ArrayList<Long>();
        // Offsets are stored row by row, so with tilesX = 4, tile (x=1, y=2) is entry 9. Only one
        // offset per tile is returned.
        final int index = level.getY() * tilesX + level.getX();
        list.add(offsets[index]);
        return list;
    }

    /**
     * Tile byte counts.
     *
     * @param level the level
     * @return the list
     */
    protected List<Long> tileByteCounts(final TileIndex level) {
        final List<Long> list = new ArrayList<Long>();
        final int index = level.getY() * tilesX + level.getX();
        list.add(byteCounts[index]);
        return list;
    }

    /**
     * Indicates if there is a byte count in the Tiff file for each tile possible based on the
     * number of tiles the file should have.
     *
     * @return true, if successful
     */
    protected boolean hasConsistentTileCount() {
        // Requires setByteCounts to have been called. For example, 4 x 3 tiles need exactly 12
        // byte counts.
        return tilesX * tilesY == byteCounts.length;
    }

    /**
     * Gets the tile.
     *
     * @param level the level
     * @return the tile
     */
    public TiffTile getTiffTile(final TileIndex level) throws TileIndexException {
        // Until computeTileCounts has set tilesX and tilesY they are 0, so every index is rejected
        // here.
        if (level.getX() < 0 || level.getX() >= tilesX) {
            throw new TileIndexException("Tile x coordinate of " + level.getX()
                    + " is invalid, must be between 0 and " + (tilesX - 1));
        }
        if (level.getY() < 0 || level.getY() >= tilesY) {
            throw new TileIndexException("Tile y coordinate of " + level.getY()
                    + " is invalid, must be between 0 and " + (tilesY - 1));
        }
        // containsKey and put are separate calls on the synchronized map, so two threads may both
        // build the same tile. The get below returns whichever one was stored last.
        if (!tileCache.containsKey(level.getCoordinate())) {
            tileCache.put(level.getCoordinate(), buildTile(level));
        }

        final TiffTile tile = tileCache.get(level.getCoordinate());
        return tile;
    }

    /**
     * Compute tile counts.
     *
     * @throws MScopeException if the tile count does not match the number of byte counts
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void computeTileCounts() throws MScopeException, IOException {

        // A zero tile size skips this and leaves the counts unchanged. Counts round up so that
        // partial edge tiles count: width 1000 with 256-pixel tiles gives 4 columns.
        if (layerWidth != 0 && layerHeight != 0) {
            tilesX = (int) Math.ceil((double) getWidth() / (double) getTileColumns());
            tilesY = (int) Math.ceil((double) getHeight() / (double) getTileRows());

            if (!hasConsistentTileCount()) {
                throw new MScopeException("m_xTiles = " + tilesX + " m_yTiles = " + tilesY + " Actual tiles = "
                        + byteCounts.length);
            }
        }
    }

    /**
     * Build tile.
     *
     * @param tileIndex the level
     * @return the tile
     */
    protected TiffTile buildTile(final TileIndex tileIndex) {
        final List<Long> offsets = tileOffsets(tileIndex);
        final List<Long> byteCounts = tileByteCounts(tileIndex);
        // Edge tiles are clipped to the layer bounds. With width 1000 and 256-pixel tiles, column
        // 3 starts at 768 and is 232 wide.
        return createTile(getBounds().intersection(
                new Rectangle(getTileColumns() * tileIndex.getX(), getTileRows() * tileIndex.getY(),
                        getTileColumns(), getTileRows())), offsets, byteCounts, tileIndex, data, stream);
    }

    /**
     * Factory method for subclasses to override to create Tiles of other types
     */
    protected TiffTile createTile(final Rectangle rect, final List<Long> offsets, final List<Long> byteCounts,
            final TileIndex tileIndex, final byte[] data, final SeekableStream stream) {
        return new TiffTile(rect, offsets, byteCounts, tileIndex, data, directory, stream);
    }

    @Override
    public Tile getTile(final TileIndex tileIndex) throws MScopeException, TileIndexException {
        try {
            return getTiffTile(tileIndex);
        }
        catch (IllegalArgumentException ex) {
            throw new TileIndexException(ex);
        }
    }

    public Tile readTile(final TileIndex tileIndex) throws LevelIndexException, MScopeException, IOException,
            TileIndexException {
        return getTiffTile(tileIndex);
    }
}
