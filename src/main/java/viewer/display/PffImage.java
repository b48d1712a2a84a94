/*
 * Reads a PFF pyramid image. open parses the fixed header and loads the shared block table, then
 * builds levels that halve in size until one fits a single tile. Each level reads its tile offset
 * table from the stream directly after the previous level's table. Every read of the one
 * LockableRandomAccessFile is made under its lock, so the levels, tiles and blocks share one file
 * position safely. A tile's bytes are its block's bytes followed by file data; the block is chosen
 * by an index stored just before the tile's recorded offset, which is read on first access.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PffImage extends AbstractLayeredImage implements ImageFileInfo {

    private static final Logger log =
            Logger.getLogger(PffImage.class);

    File file;  /* File we're associated with. */
    /**
     * Single handle shared by open, the levels, their tiles and the blocks; every access takes its
     * lock because each seek and its following read must stay paired.
     */
    LockableRandomAccessFile stream;

    /**
     * Ordered from full size at index 0 down to the level that fits one tile; resolveLayer indexes
     * into this list.
     */
    protected List<PffLevel> levels = new ArrayList<>();
    /**
     * Kept in block-table order; a tile's block index selects one of these.
     */
    protected List<PffBlock> blocks = new ArrayList<>();


    /**
     * Set by buildLevels; tiles read them through owner to place their rectangles on the level
     * grid.
     */
    int tileWidth;
    int tileHeight;


    @Override
    public void open() throws MScopeException, IOException {
        super.open();
        int version;
        int tileSize;
        int blockInfoLen;
        int bytesLeft;

        // Opened after the base open; if anything below fails, it is closed again before the error
        // is rethrown.
        stream = new LockableRandomAccessFile(file, "r");
        try {
            stream.getLock().lock();
            // Unused header fields are skipped by count, so every skip length must match the
            // layout exactly or all later fields are misread.
            stream.skipBytes(8);
            /* Our implementation knows how to deal with PFF version 0 
             * through 106. */
            version = stream.readInt();
            if (version < 0 || version > 106) {
                throw new MScopeException("image file not recognized as an " +
                        "PFF version reads = " + version);
            }
            stream.skipBytes(96);
            /* Read tile size. */
            tileSize = stream.readInt();

            stream.skipBytes(4);
            /* Size in bytes of block index. */
            blockInfoLen = stream.readInt();
            // The image count is only used to skip one 120-byte record per image further down.
            int numImages = stream.readInt();
            /* Should have at least one image worth of info in this 
             * file. */
            if (numImages < 1) {
                throw new MScopeException("pff has " + numImages +
                        " images");
            }
            stream.readInt();
            stream.skipBytes(776);

            for (int j = 0; j < numImages; j++) {
                stream.skipBytes(120);
            }
            stream.skipBytes(24);
            stream.readInt();

            // Full-resolution size of level 0; the lower levels are derived from it by halving.
            int imageWidth = stream.readInt();
            int imageHeight = stream.readInt();
            // Consumes the block table and returns what remains of blockInfoLen; skipping that
            // remainder leaves the stream at the first level's tile offset table, which the level
            // constructors then read in order.
            bytesLeft = readBlockTable(blockInfoLen);
            stream.skipBytes(bytesLeft);
            // The same tile size is used in both directions, e.g. 1000x600 with 256 gives levels
            // of 1000x600, 500x300 and 250x150.
            buildLevels(imageWidth, imageHeight, tileSize, tileSize);
            for (PffLevel aLevel : levels) {
                aLevel.open();
            }
        } catch (Throwable t) {
            try {
                stream.close();
            } catch (IOException e) {
                log.error("unexpected error", e);
            }
            throw new MScopeException("pff file corrupt", t);
        } finally {
            // This runs after the close on the failure path, so the lock is released in both
            // outcomes.
            stream.getLock().unlock();
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        // The stream is null if open never reached the point of creating it.
        if (stream != null) {
            stream.close();
        }
    }

    /*
     * Load the block table from the stream.  Return number of bytes left
     * of the given block index size.
     */
    public int readBlockTable(int bytesLeftOver) {
        PffBlock block;
        // Example: a 100-byte index with blocks of 10 and 20 bytes leaves 100 - 4 - (4+10) -
        // (4+20) = 58 bytes for the caller to skip.
        int bytesLeft = bytesLeftOver;
        int numBlocks;
        int blockLen;
        try {
            stream.getLock().lock();
            numBlocks = stream.readInt();
            bytesLeft -= 4;

            for (int i = 0; i < numBlocks; i++) {
                blockLen = stream.readInt();
                bytesLeft -= 4;
                // PffBlock reads its own bytes from the current position, so each length prefix
                // and its block bytes are consumed in sequence.
                block = new PffBlock(blockLen);
                bytesLeft -= blockLen;
                blocks.add(block);
            }
        } catch (IOException e) {
            // A read error is logged and the partial count is returned; blocks already read stay
            // in the list.
            log.error("unexpected error", e);
        } finally {
            stream.getLock().unlock();
        }
        return bytesLeft;
    }


    @Override
    public int getLayerCount(int levelIndex) {
        // The argument is ignored; every call returns the number of levels built.
        return levels.size();
    }

    /**
     * Level of a PFF image.
     */
    public class PffLevel extends AbstractLayerImage {
        /**
         * 2^level, e.g. level 2 gives 4.
         */
        protected int scale;
        protected int tilesAcross;  /* # of tiles across */
        protected int tilesDown;  /* # of tiles down */
        private long offsets[];  /* File position of each tile. */
        private long sizes[]; /* Block index of each tile, -1 until read. */
        private long firstTileSize = -1;  /* Size of tile zero, read lazily. */
        /**
         * Enclosing image; its tile width and height size this level's tile rectangles.
         */
        protected PffImage owner;

        public PffLevel(PffImage image, int level, int theWidth, int theHeight,
                        int theTileWidth, int theTileHeight)
                throws MScopeException, IOException {
            super(LevelIndex.of(level),
                    theWidth, theHeight, theTileWidth, theTileHeight, 0, 0);
            setDimensions(theWidth, theHeight);
            owner = image;
            scale = 1 << level;
            // Counts round up, e.g. 1000 wide with 256-pixel tiles gives 4 across.
            tilesAcross = (int) Math.ceil((double)
                    theWidth / theTileWidth);
            tilesDown = (int) Math.ceil((double)
                    theHeight / theTileHeight);
            // Read the tile offsets; block indexes are read on first use.
            offsets = new long[tilesAcross * tilesDown];
            sizes = new long[offsets.length];
            try {
                stream.getLock().lock();
                // Each entry is 8 bytes: an ignored int, then the offset masked to an unsigned
                // 32-bit value so that offsets of 2 GB and above stay positive. Because this reads
                // from the current position, levels must be constructed in order right after the
                // block index.
                for (int i = 0; i < offsets.length; i++) {
                    stream.readInt();
                    offsets[i] = ((long) stream.readInt()) & 0xffffffffL;
                    sizes[i] = -1;  // unknown
                }

            } finally {
                stream.getLock().unlock();
            }
        }

        /**
         * Builds the tile at grid position (x, y). Its rectangle is clipped to the level bounds,
         * so on a 1000-wide level with 256-pixel tiles, x=3 covers 768 to 1000. The block index is
         * fetched before computeTileLength is called, because that method depends on it.
         */
        PffTile getPffTile(TileIndex tileIndex)
                throws MScopeException, IOException {
            PffTile aTile;
            Rectangle tileRect;
            int tileX;
            int tileY;
            int tileNum;
            tileX = tileIndex.getX();
            tileY = tileIndex.getY();
            tileRect = new Rectangle(owner.getTileWidth() * tileX,
                    owner.getTileHeight() * tileY,
                    owner.getTileWidth(), owner.getTileHeight());
            aTile = createTile(this.bounds.intersection(tileRect));
            tileNum = tileY * tilesAcross + tileX;
            // if the block index of this tile is unknown, read it in from file
            try {
                stream.getLock().lock();
                // The block index sits in the 4 bytes just before the tile's offset; it is read
                // once and then cached in sizes.
                if (sizes[tileNum] == -1) {
                    stream.seek(offsets[tileNum] - 4);
                    sizes[tileNum] = ((long) stream.readInt()) & 0xffffffffL;
                }
            } finally {
                stream.getLock().unlock();
            }

            aTile.setData(offsets[tileNum],
                    computeTileLength(tileX, tileY), (int) sizes[tileNum]);
            return aTile;
        }

        protected PffTile createTile(Rectangle bounds) {
            return new PffTile(bounds);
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
            return VirtualImageUtils.ImageType.PFF.getManufacturer();
        }

        /**
         * Length handed to the tile is the block length plus the tile's file bytes; sizes[tileNum]
         * must already be filled by getPffTile, since it is used as an index into blocks.
         */
        private int computeTileLength(int x, int y) throws IOException, MScopeException {
            // Length of the tile data including its block data; 0 outside the level.
            if (x >= tilesAcross || y >= tilesDown) {
                return 0;
            }
            int nextTileNum = y * tilesAcross + x;
            int blkLen = blocks.get((int) sizes[nextTileNum]).length;

            // For tile n, the file bytes start at offsets[n-1] and end 24 bytes before offsets[n],
            // e.g. offsets 5000 and 8000 give 8000 - 5000 - 24 = 2976 bytes, plus the block.
            if (nextTileNum != 0) {
                long aTileSize = offsets[nextTileNum] -
                        offsets[nextTileNum - 1] - 24;
                return (int) aTileSize + blkLen;
            }
            // Tile zero has no predecessor, so its byte count is the unsigned int stored 8 bytes
            // before its offset, read once and kept in firstTileSize.
            if (firstTileSize == -1) {
                try {
                    stream.getLock().lock();
                    stream.seek(offsets[nextTileNum] - 8);
                    firstTileSize = ((long) stream.readInt()) & 0xFFFFFFFFL;
                } finally {
                    stream.getLock().unlock();
                }
            }
            // Otherwise, special case; we're at tile zero
            return (int) firstTileSize + blkLen;
        }

        /**
         * Any failure, whether a bad index or corrupt data, is logged and the caller gets null
         * instead of an exception.
         */
        @Override
        public Tile getTile(TileIndex tileIndex)
                throws MScopeException, TileIndexException {
            try {
                return getPffTile(tileIndex);
            } catch (Exception e) {
                PffImage.log.error("error", e);
                return null;
            }
        }

        /**
         * Tile whose bytes come from the shared stream plus one entry of the block table; setData
         * must run before getRawData.
         */
        protected class PffTile extends AbstractTileResult {
            protected long offset = -1;  /* File position of tile data. */
            protected int size;  /* Number of bytes in tile. */
            protected Rectangle bounds;  /* Boundaries. */
            protected int blockIndex;

            @Override
            public byte[] getRawData()
                    throws IOException {

                try {
                    stream.getLock().lock();
                    int analyticsBlockLen = blocks.get(blockIndex).length;
                    int bytesToRead = size;
                    // Because size equals the file bytes plus the block length, this seeks to
                    // offset - fileBytes - 24, which is the start of the tile's file bytes; e.g.
                    // with offsets 5000 then 8000 it lands on 5000.
                    stream.seek(offset - bytesToRead - 24 + analyticsBlockLen);
                    byte[] result = new byte[bytesToRead];
                    // Copy block data
                    for (int i = 0; i < analyticsBlockLen; i++) {
                        result[i] = blocks.get(blockIndex).data[i];
                    }
                    // Read the rest of the tile after the block data
                    stream.readFully(result, analyticsBlockLen, bytesToRead - analyticsBlockLen);
                    return result;
                } finally {
                    stream.getLock().unlock();
                }
            }

            private void setData(long offset, int size, int blockIndex) throws MScopeException {
                this.offset = offset;
                this.size = size;
                this.blockIndex = blockIndex;
                // Sizes above 27 times the tile's pixel count are rejected, e.g. above 1,769,472
                // bytes for 256x256; the fields are assigned before the check runs.
                if (size > owner.getTileWidth() * owner.getTileHeight() * 3 *
                        3 * 3) {
                    throw new MScopeException("image file corrupt, data too large: " + size);
                }
            }

            PffTile(Rectangle bounds) {
                this.bounds = bounds;
            }
        }
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex theLevelIndex) throws LevelIndexException {
        // Only image index 0 exists; a layer number past the last level is rejected with
        // LevelIndexException.
        if (theLevelIndex.getImageIndex() != 0 || theLevelIndex.getLayer() >= levels.size()) {
            throw new LevelIndexException("Layer " + theLevelIndex +
                    " is out of bounds");
        } else {
            return levels.get(theLevelIndex.getLayer());
        }
    }

    @Override
    public String getName(boolean detailed) {
        if (detailed) {
            StringWriter swriter = new StringWriter();
            PrintWriter writer = new PrintWriter(swriter);
            writer.println("PFF Image");
            writer.println("  width = " + width);
            writer.println("  height = " + height);
            writer.println("  number of layers = " + levels.size());
            for (PffLevel level : levels) {
                writer.print(level.getName(true));
            }
            return swriter.toString();
        } else {
            return "PFF Image, size = " + width + " x " + height +
                    ", " + levels.size() + " layers";
        }
    }

    /**
     * Halves each dimension, rounding up (257 becomes 129), until both fit in one tile, then adds
     * that last level. Each PffLevel reads its offset table from the stream as it is created, so
     * the stream must already sit at the first table.
     */
    public void buildLevels(int theWidth, int theHeight,
                            int theTileWidth, int theTileHeight)
            throws MScopeException, IOException {
        int levelNum = 0;
        int levelWidth;
        int levelHeight;
        // Also sets this image's own size and tile size, which the tiles read through owner.
        width = theWidth;
        height = theHeight;
        levelHeight = theHeight;
        levelWidth = theWidth;
        tileHeight = theTileHeight;
        tileWidth = theTileWidth;
        while (levelWidth > theTileWidth || levelHeight > theTileHeight) {

            PffLevel level = new PffLevel(this, levelNum, levelWidth, levelHeight,
                    theTileWidth, theTileHeight);
            levels.add(level);
            levelWidth = (levelWidth + 1) >> 1;
            levelHeight = (levelHeight + 1) >> 1;
            levelNum++;
        }
        // Create the last level, which fits in a single tile.
        PffLevel level = new PffLevel(this, levelNum, levelWidth,
                levelHeight, theTileWidth, theTileHeight);
        levels.add(level);
    }


    @Override
    public void setDimensions(int width, int height)
            throws IOException, MScopeException {
        super.setDimensions(width, height);
        // Builds levels again with fixed 256-pixel tiles; they are appended to the level list and
        // read their offset tables from the current stream position.
        buildLevels(width, height, 256, 256);
    }


    @Override
    public File getFile() {
        return file;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    @Override
    public long getDataLength() throws MScopeException {
        return FileInfoUtils.getFileSize(file);
    }

    @Override
    public Date getAcquisitionDate() {
        return FileInfoUtils.getAcquisitionDate(file);
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        return getDataLength();
    }


    @Override
    public String getDescription() {
        return FileInfoUtils.getDescription(file);
    }


    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFormatName(file);
    }


    @Override
    public void setFile(File file) {
        this.file = file;
    }


    @Override
    public String getFormatName() throws MScopeException {
        return VirtualImageUtils.ImageType.PFF.getFormat();
    }


    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.PFF.getManufacturer();
    }

    /**
     * Each block is just a byte array.
     */
    protected class PffBlock {
        /* Contents of the block. */
        byte data[];
        /* Length of block */
        int length;

        /**
         * Reads length bytes one at a time from the current stream position; on a read error the
         * remaining bytes stay zero and only a log entry records it.
         */
        PffBlock(int length) {
            this.length = length;
            data = new byte[length];
            try {
                stream.getLock().lock();
                for (int i = 0; i < length; i++) {
                    data[i] = stream.readByte();
                }
            } catch (IOException e1) {
                log.error("", e1);
            } finally {
                stream.getLock().unlock();
            }
        }
    }
}
