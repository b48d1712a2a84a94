/*
 * Represents one level of a WTP pyramid. readTileOffsets finds where this level's entries start in
 * the image's shared tile table by counting the tiles of every larger level, then fills the
 * per-tile offset and size arrays row by row. getWtpTile turns a grid position into a clipped tile
 * carrying that offset and size, and WtpTile reads the bytes on demand. All file access
 * synchronizes on the image's RandomAccessFile because every level and tile shares it.
 * readTileOffsets must run before tiles are requested, or the tiles carry offset and size zero and
 * come back empty.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.log4j.Logger;

public class WtpLevelImpl extends AbstractLayerImage implements WtpLevel {

    private static final Logger log =
            Logger.getLogger(WtpLevelImpl.class);

    protected int scale;     /* 2^layerNum */
    protected int tilesAcross;  /* # of tiles across */
    protected int tilesDown;    /* # of tiles down */
    private long offsets[];  /* File position of each tile. */
    private long sizes[]; /* Size of tile in bytes. */
    /**
     * Owning image; supplies the shared file, the tile size, the table offset and the tile count.
     */
    protected WtpImage image;

    public WtpLevelImpl(WtpImage image, LevelIndex layerId, int theWidth, int theHeight,
                        int theTileWidth, int theTileHeight)
            throws MScopeException, IOException {
        super(layerId, theWidth, theHeight, theTileWidth, theTileHeight, 0, 0);
        setDimensions(theWidth, theHeight);
        this.image = image;
        scale = 1 << this.layerId.getLayer();
        // Rounded up, e.g. 2000 wide with 512-pixel tiles gives 4 across.
        tilesAcross = (int) Math.ceil((double)
                theWidth / theTileWidth);
        tilesDown = (int) Math.ceil((double)
                theHeight / theTileHeight);
        // readTileOffsets fills the first tilesAcross * tilesDown entries of these arrays.
        offsets = new long[tilesAcross * tilesDown + 1];
        sizes = new long[tilesAcross * tilesDown + 1];
    }

    /**
     * Rejects coordinates past the grid, then clips the tile rectangle to the level bounds, e.g.
     * x=3 on a 2000-wide level with 512-pixel tiles covers 1536 to 2000.
     */
    public WtpTile getWtpTile(TileIndex tileIndex)
            throws MScopeException, TileIndexException {
        WtpTile tile;
        Rectangle tileRect;
        int tileNum;

        if (tileIndex.getX() >= tilesAcross) {
            throw new TileIndexException("x-Coordinate " +
                    tileIndex.getX() + " >= " + tilesAcross +
                    " at layer " + layerId.getLayer());
        }
        if (tileIndex.getY() >= tilesDown) {
            throw new TileIndexException("y-Coordinate " +
                    tileIndex.getY() + " >= " + tilesDown +
                    " at layer " + layerId.getLayer());
        }
        tileRect = new Rectangle(image.getTileWidth() * tileIndex.getX(),
                image.getTileHeight() * tileIndex.getY(),
                image.getTileWidth(), image.getTileHeight());
        tile = createTile(getBounds().intersection(tileRect));
        // Row-major index, matching the order in which readTileOffsets stores entries.
        tileNum = tileIndex.getY() * tilesAcross + tileIndex.getX();
        tile.setData(offsets[tileNum], (int) sizes[tileNum]);
        return tile;
    }

    protected WtpTile createTile(Rectangle bounds) {
        return new WtpTile(layerId.getLayer(), image, bounds);
    }


    @Override
    public String getName(boolean detailed) {
        return "Layer " + layerId.getLayer() +
                ", " + width + "x" + height +
                ", scale=" + scale +
                ", tiles=" + tilesAcross + "x" + tilesDown;
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.OLYMPUS_WTP.getManufacturer();
    }

    /**
     * tileIndex is the running count from earlier levels; it is advanced once per entry and
     * returned, but the start position below is computed independently of it.
     */
    @Override
    public int readTileOffsets(int tileIndex)
            throws IOException, MScopeException {
        long position;
        int currentIndex = 0;

        try {
            synchronized (image.file) {
                int levelWidth;
                int levelHeight;
                int i;
                int j;

                // count the tiles of all larger levels to find where this level starts
                levelHeight = image.getHeight();
                levelWidth = image.getWidth();
                while (levelHeight > height) {
                    int levelTilesAcross = levelWidth / layerWidth;
                    int levelTilesDown = levelHeight / layerHeight;
                    if (levelWidth % layerWidth != 0) {
                        levelTilesAcross++;
                    }
                    if (levelHeight % layerHeight != 0) {
                        levelTilesDown++;
                    }
                    if (levelWidth % 2 != 0) {
                        levelWidth = (levelWidth / 2) + 1;
                    } else {
                        levelWidth /= 2;
                    }
                    if (levelHeight % 2 != 0) {
                        levelHeight = (levelHeight / 2) + 1;
                    } else {
                        levelHeight /= 2;
                    }
                    currentIndex += levelTilesAcross *
                            levelTilesDown;

                }
                // Both the start and the end of this level's range must lie within the image's
                // tile count.
                if (currentIndex > image.tileCount) {
                    throw new MScopeException("Attempt to start reading tiles beyond " +
                            "bounds, " + currentIndex + " vs. " + image.tileCount);
                }
                if (currentIndex + tilesDown * tilesAcross > image.tileCount) {
                    throw new MScopeException("Attempt to read tiles beyond bounds, " +
                            (currentIndex + tilesDown * tilesAcross) + " vs. " + image.tileCount);
                }
                log.debug("Reading " + tilesDown * tilesAcross +
                        " tiles for layer " + layerId.getLayer() + " @" + currentIndex +
                        '-' + (currentIndex + tilesDown * tilesAcross));
                // Entries are 16 bytes: an 8-byte offset, a 4-byte size and 4 skipped bytes, so
                // entry 10 starts 160 bytes into the table.
                position = image.tableOffset + currentIndex * 16;
                image.file.seek(position);
                int index = 0;
                for (j = 0; j < tilesDown; j++) {
                    for (i = 0; i < tilesAcross; i++) {
                        long offset = VirtualImageUtils.readLittleEndianLong(image.file);
                        offsets[index] = offset;
                        tileIndex++;
                        // A tile's start and its end must both lie inside the file before the
                        // entry is accepted.
                        if (offset > image.file.length()) {
                            throw new MScopeException("File position of tile " + i + "," + j +
                                    " @" + offsets[index] + " is beyond file boundary of " +
                                    image.file.length());
                        }
                        // read size of tile data and progress to next index
                        int anInt = VirtualImageUtils.readLittleEndianInt(image.file);
                        sizes[index] = anInt;
                        index++;
                        if (offset + anInt > image.file.length()) {
                            throw new MScopeException("File position of end of tile " + i + "," + j +
                                    " @" + (offset + anInt) + " is beyond file boundary of " +
                                    image.file.length());
                        }
                        image.file.skipBytes(4);
                    }
                }
            }
        } catch (IOException t) {
            throw t;
        } catch (MScopeException t) {
            throw t;
        } catch (Throwable t) {
            throw new MScopeException(t);
        }
        return tileIndex;
    }

    /**
     * An array index failure during lookup is reported as TileIndexException.
     */
    @Override
    public Tile getTile(TileIndex tileIndex) throws MScopeException, TileIndexException {
        try {
            return getWtpTile(tileIndex);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new TileIndexException("Tile index out of bounds", e);
        }
    }

    /**
     * Keeps scale at 2^layer, e.g. layer 3 gives 8.
     */
    @Override
    public void setLayerId(LevelIndex layerId) {
        super.setLayerId(layerId);
        scale = 1 << layerId.getLayer();
    }

    /**
     * Same lookup as getTile, but array index errors propagate unchanged.
     */
    public Tile loadTile(TileIndex tileIndex) throws LevelIndexException, MScopeException, IOException, TileIndexException {
        return getWtpTile(tileIndex);
    }

    /**
     * Tile of a WTP level.
     */
    protected static class WtpTile extends AbstractTileResult {
        private long offset = -1;  /* File position of tile data. */
        private int size;  /* Number of bytes in tile. */
        private WtpImage image;  /* Image we belong to. */
        private Rectangle bounds;  /* Boundaries. */
        private int level;  /* Our level. */

        /**
         * Reads the tile bytes at offset while holding the image file's monitor, so the seek and
         * read cannot interleave with other threads; a size of zero or less yields an empty array.
         */
        @Override
        public byte[] getRawData() throws IOException {
            byte buf[];

            if (size > 0) {
                synchronized (image.file) {
                    image.file.seek(offset);
                    buf = new byte[size];
                    image.file.readFully(buf);
                    if (image.ppmHeader) {
                        // Copy data to a memory stream, write a ppm header string, 
                        // and convert stream back to byte array
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        PrintStream ppmStream = new PrintStream(out);
                        // The header uses the image's full tile size rather than this tile's
                        // clipped bounds.
                        ppmStream.print("P6\n" + image.getTileWidth() + "\n" +
                                image.getTileHeight() + "\n255\n");
                        out.write(buf);
                        buf = out.toByteArray();
                    }
                }
            } else {
                buf = new byte[0];
            }
            return buf;
        }

        WtpTile(int theLevel, WtpImage file2, Rectangle bounds) {
            this.bounds = bounds;
            level = theLevel;
            image = file2;
        }

        private void setData(long offset, int size) throws MScopeException {
            // reject sizes beyond the largest plausible tile
            this.offset = offset;
            this.size = size;
            // The limit is 27 times the tile's pixel count, e.g. 7,077,888 bytes for 512x512;
            // offset and size are stored even when the check fails.
            if (size > image.getTileWidth() * image.getTileHeight() * 3 *
                    3 * 3) {
                throw new MScopeException("image file corrupt, data too large: " + size);
            }
        }
    }
}
