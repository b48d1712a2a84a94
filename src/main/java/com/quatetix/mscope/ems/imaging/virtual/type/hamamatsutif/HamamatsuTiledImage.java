package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffTile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Rectangle;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A tiled image layer, where it is assumed that the strip offsets will point to the tiles we want.
 * This requires using {@link TIFFDirectory2GB} to do the reading.
 *
 */
public class HamamatsuTiledImage extends TiffLayer {

    private byte[] tileBytes = new byte[0];
    /**
     * Tile offsets are stored relative to this value. tileOffsets adds it back to get file
     * positions.
     */
    private long stripOffset;

    /**
     * Creates a tiled representation of some multipart TIFF data.
     *
     * @param stream
     *            the input stream to use to read the TIFF data
     * @param directory
     *            the TIFF directory describing this layer
     */
    public HamamatsuTiledImage(SeekableStream stream, int ifdOffset, int imageCount, TIFFDirectory2GB directory,
                               ParameterBlock param) {
        super(stream, ifdOffset, imageCount, directory, param);
    }

    @Override
    protected void onDirectoryRead(TIFFDirectory2GB directory2) {
        stripOffset = directory2.getField(273).getAsLong(0);     // StripOffsets
    }

    /**
     * Reads the header bytes that precede the first tile offset, starting at the strip offset, and stores
     * a copy of them patched with this layer's tile dimensions as the tile data.
     */
    @Override
    public void setData(byte[] data, int offset, int dataLength) {
        if (data == null) {
            this.data = data;
        }
        // Because offsets are relative to the strip offset, offsets[0] is the number of header
        // bytes before the first piece.
        tileBytes = new byte[(int)offsets[0]];
        // The stream is shared, so the seek and the read must not interleave with other readers.
        synchronized (stream) {
            try {
                stream.seek(stripOffset);
                stream.read(tileBytes, 0, tileBytes.length);
            } catch (IOException e) {
                logger.error(e);
            }

        }
        // Tiles of full height use this header unchanged. Shorter tiles are patched again in
        // buildTile.
        this.data = patchTileOrigin(getTileColumns(), getTileRows());

    }

    /**
     * Returns a patched copy, so tileBytes stays unchanged for later patches.
     */
    protected byte[] patchTileOrigin(int tileWidth, int tileHeight) {
        // Find the marker indicating the start of frame info and replace its dimensions with the correct values
        final byte[] result = new byte[tileBytes.length];
        System.arraycopy(tileBytes, 0, result, 0, tileBytes.length);

        for (int i = 0; i < tileBytes.length; ++i) {
            // -1 and -64 are the signed byte values of 0xFF 0xC0.
            if (result[i] == -1 && result[i + 1] == -64) {   // SOF0
                // Skips the 2 marker bytes, the 2 length bytes and the precision byte, so i lands
                // on the big-endian height, with the width right after it.
                i = i + 5;
                result[i] = (byte) (tileHeight >> 8);
                result[i + 1] = (byte) tileHeight;
                result[i + 2] = (byte) (tileWidth >> 8);
                result[i + 3] = (byte) tileWidth;
                break;
            }
        }
        return result;
    }

    @Override
    protected List<Long> tileOffsets(TileIndex key) {
        final List<Long> ofifs = new ArrayList<>();
        // A tile is built from getTileRows() / 8 strip rows. For example, with 64 there are 8
        // strips, and tile row 2 uses strips 16 to 23.
        for (int sub = 0; sub < getTileRows() / 8; ++sub) {
            final int sindx = key.getY() * getTileRows() / 8 + sub;     // The strip row containing our tile

            final int lindx = sindx *  tilesX + key.getX();         // Calculate the index of the actual tile

            // At the end of the array the loop stops, so the last tile row may have fewer pieces.
            if (lindx >= offsets.length) {
                break;
            }

            ofifs.add(offsets[lindx] + stripOffset);
        }
        return ofifs;
    }

    @Override
    protected List<Long> tileByteCounts(TileIndex key) {
        final List<Long> ofifs = new ArrayList<>();
        for (int sub = 0; sub < getTileRows() / 8; ++sub) {
            final int sindx = key.getY() * getTileRows() / 8 + sub;     // The strip row containing our tile

            final int lindx = sindx *  tilesX + key.getX();         // Calculate the index of the actual tile

            if (lindx >= byteCounts.length) {
                break;
            }

            ofifs.add(byteCounts[lindx]);
        }
        return ofifs;
    }

    @Override
    protected TiffTile buildTile(TileIndex key) {

        // The list of in-file offsets to individual pieces of this tile
        final List<Long> ofifs = tileOffsets(key);

        // The list of sizes/lengths to individual pieces of this tile
        final List<Long> lengths = tileByteCounts(key);

        final int tw = getTileColumns();
        // Each piece is 8 pixels tall, so a shortened tile reports its real height here.
        final int th = ofifs.size() * 8;

        byte[] newData = data;
        // A header whose height does not match is re-patched before the tile is decoded.
        if (th != getTileRows()) {
            newData = patchTileOrigin(tw, th);
        }

        // The bounds, in this layer's pixel coordinates, of the tile we need to build
        final Rectangle bounds = getBounds().intersection(
                new Rectangle(getTileColumns() * key.getX(), getTileRows() * key.getY(), tw, th));
        // The bounds are clipped to the layer, so edge tiles never reach past the image.
        return createTile(bounds, ofifs, lengths, key, newData, stream);

    }

    @Override
    protected TiffTile createTile(Rectangle bounds, List<Long> ofifs, List<Long> lengths, TileIndex key, byte[] data,
            SeekableStream stream) {
        return new HamamatsuBlockJpeg(bounds, ofifs, lengths, key, data, directory, stream);
    }

    /**
     * Always true for this layout.
     */
    @Override
    protected boolean hasConsistentTileCount() {
        return true;
    }
}
