/*
 * Wraps one tile's stored block of a TIFF stream, located by `offsets` and `byteCounts` and
 * clipped to `rect`, so it can be handed on either as the stored bytes or as a standalone image.
 * `getEncodedData` copies the listed blocks unchanged. `getRawData` uses only the first block. It
 * prefixes any JPEG tables and, for YCbCr JPEG, a JFIF APP0 segment. When a header is needed, it
 * also builds a minimal big-endian, single-IFD TIFF file from this tile's directory tags. Every
 * read seeks and then reads on the stream under a lock on that stream, because `TiffLayer` hands
 * the same stream to all of its tiles.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.tiff;

import viewer.display.TiffUtils;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The Class TiffTile
 */
public class TiffTile extends AbstractTileResult {

    /**
     * The stream.
     */
    protected final SeekableStream stream;

    /** The data pos. */
    protected List<Long> offsets;

    /** The data len. */
    public List<Long> byteCounts;

    /** The rect. */
    protected Rectangle rect;

    /** The image. */
    protected BufferedImage image;

    /** The tile index. */
    TileIndex index;

    /** The directory. */
    private final TIFFDirectory2GB directory;

    /** The header that should be written to the jpeg stream. */
    protected byte[] header;

    /**
     * Instantiates a new tiff tile.
     *
     * @param rect the rectangle
     * @param offsets the offsets
     * @param byteCounts the byte counts
     * @param index the level index
     * @param header defined header
     * @param directory the directory
     */
    public TiffTile(final Rectangle rect, final List<Long> offsets, final List<Long> byteCounts,
            final TileIndex index, final byte[] header, final TIFFDirectory2GB directory, final SeekableStream stream) {
        // The stream is shared with the layer and its other tiles, so it is only used inside
        // `synchronized (stream)` blocks.
        this.stream = stream;
        // Holds the JPEG tables bytes from the layer; it may be null, and it is written out only
        // when longer than 5 bytes.
        this.header = header;
        this.index = index;
        this.rect = rect;
        this.byteCounts = byteCounts;
        this.offsets = offsets;
        this.directory = directory;
    }

    @Override
    public String toString() {
        return "TIFFTile: dataPos: " + "  dataLen: " + "  rect: " + rect + "  image: " + image;
    }

    @Override
    public byte[] getEncodedData() throws IOException, MScopeException {
        // Sizes the result to the total of all listed byte counts, summed as an int.
        int allSizes = 0;
        for (Long blockSize : byteCounts) {
            allSizes += blockSize;
        }
        final byte[] result = new byte[allSizes];
        int pos = 0;
        // The seek and the read must stay paired; another thread seeking the shared stream in
        // between would make this read the wrong bytes.
        synchronized (stream) {
            // We only support one for now
            assert (byteCounts.size() == 1);
            for (int i = 0; i < byteCounts.size(); i++) {
                stream.seek(offsets.get(i));
                stream.readFully(result, pos, byteCounts.get(i).intValue());
            }
        }
        return result;
    }

    @Override
    public byte[] getRawData() throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(baos);

        // Compression, default none
        final int compression = TiffUtils.getIntField(directory, 259, 1);

        // TIFF compression 6 and 7 are the JPEG schemes; the other two codes are the ones this
        // method groups as JPEG 2000.
        boolean jpegEncoded = compression == 7
                || compression == 6;
        boolean jp2kEncoded = compression == 34712
                || compression == 33003;

        // PhotometricInterpretation, default RGB
        final int photo = TiffUtils.getIntField(directory, 262, 2);
        boolean hasYCbCr = photo == 6;
        final TIFFField referenceBlackWhiteField = directory.getField(532);
        // ReferenceBlackWhite is kept only with exactly 6 values and a YCbCr (6) or RGB (2)
        // photometric interpretation.
        boolean hasReferenceBlackWhite = referenceBlackWhiteField != null
                && referenceBlackWhiteField.getCount() == 6
                && (photo == 6 || photo == 2);
        int referenceBlackWhiteSize = 0;
        if (hasReferenceBlackWhite) {
            // The out-of-line size of the six values: 24 bytes as LONG, 48 bytes as RATIONAL (two
            // longs each). Any other type drops the field.
            switch (referenceBlackWhiteField.getType()) {
                case TIFFField.TIFF_LONG:
                    referenceBlackWhiteSize = 6 * 4;
                    break;
                case TIFFField.TIFF_RATIONAL:
                    referenceBlackWhiteSize = 6 * 4 * 2;
                    break;
                default:
                    hasReferenceBlackWhite = false;
                    break;
            }
        }
        final TIFFField bitsPerSampleField = directory.getField(258);
        // Three bits-per-sample values must go out of line (6 bytes do not fit an IFD entry's
        // 4-byte value slot); a single value fits inline.
        boolean hasBigBitsPerSample = bitsPerSampleField != null && bitsPerSampleField.getAsChars().length == 3;
        boolean hasSmallBitsPerSample = bitsPerSampleField != null
                && bitsPerSampleField.getAsChars().length == 1;
        if (bitsPerSampleField != null) {
            // A zero among the bits-per-sample values suppresses the field entirely.
            for (char anAsChars : bitsPerSampleField.getAsChars()) {
                if (anAsChars == 0) {
                    hasBigBitsPerSample = false;
                    hasSmallBitsPerSample = false;
                    break;
                }
            }
        }

        // A TIFF wrapper is built for unencoded data, or whenever ReferenceBlackWhite must be
        // carried. Otherwise the output is a bare JPEG or JPEG 2000 byte stream.
        boolean writeHeader = hasReferenceBlackWhite || !(jpegEncoded || jp2kEncoded);
        boolean writeApp0 = jpegEncoded && hasYCbCr;
        boolean writeDQTInfo = header != null && header.length > 5;

        int qtableSize = 0;
        if (writeDQTInfo) {
            qtableSize = header.length;
        } 

        // Only the first block is used. For example, a tile with a 5000-byte block gives sliceSize
        // 5000.
        final int sliceSize = byteCounts.get(0).intValue();

        // An empty block yields an empty array rather than a header with no data.
        if (sliceSize == 0) {
            return new byte[0];
        }

        int dataSize = sliceSize;
        
        // The APP0 part written below is 20 bytes, and 2 bytes of the block are then skipped, a
        // net gain of 18 bytes.
        if (writeApp0) {
            dataSize += 18;
        }

        // The image data follows the 8 byte TIFF header and the JPEG tables.

        final int frame = 8 + qtableSize;
        // File layout offsets: the 8-byte header, then the tables at offset 8, then the image data
        // at `frame`, then ReferenceBlackWhite at `data`, then bits per sample at `extra`, then
        // the IFD. For example, 100 table bytes, APP0 and a 5000-byte slice give frame 108 and
        // data 5126. LONG ReferenceBlackWhite then gives extra 5150, and three bit values give an
        // IFD offset of 5156.
        final int data = frame + dataSize;
        final int extra = data + (hasReferenceBlackWhite ? referenceBlackWhiteSize : 0);
        final int rest = extra + (hasBigBitsPerSample ? 6 : 0);
        final int fileSize = rest;

        if (writeHeader) {
            // Write the TIFF header: big endian byte order, magic number and IFD offset
                out.writeShort(0x4D4D);
                out.writeShort(42);
                // The IFD is placed after all other content, so the header's IFD offset equals the
                // computed file size.
                out.writeInt(fileSize);
        }

        if (writeDQTInfo) {
            out.write(header);
        }

        // Writes the SOI marker, then an APP0 segment of length 16 declaring JFIF with 1:1 density
        // and no thumbnail.
        if (writeApp0) {
            out.writeByte(0xFF);
            out.writeByte(0xD8);
            out.writeByte(0xFF);
            out.writeByte(0xE0);
            out.writeShort(16);
            out.writeByte((byte) 'J');
            out.writeByte((byte) 'F');
            out.writeByte((byte) 'I');
            out.writeByte((byte) 'F');
            out.writeByte(0); // terminating null character
            out.writeByte(1); // major version
            out.writeByte(2); // minor version
            out.writeByte(0); // no density units (standard JPEG definition)
            out.writeShort(1); // x density
            out.writeShort(1); // y density
            out.writeByte(0); // no thumbnail
            out.writeByte(0);
        }

        synchronized (stream) {
            final byte[] chunk = new byte[sliceSize];
            stream.seek(offsets.get(0).longValue());
            stream.readFully(chunk, 0, sliceSize);
            // The block's first two bytes are dropped in favour of the FF D8 already written
            // before APP0.
            if (writeApp0) {
                out.write(chunk, 2, sliceSize - 2);
            } else {
                out.write(chunk);
            }
        }

        if (writeHeader) {
            // These values land at offset `data`, which the ReferenceBlackWhite entry below points
            // to.
            if (hasReferenceBlackWhite) {
                switch (referenceBlackWhiteField.getType()) {
                    case TIFFField.TIFF_LONG:
                        final long[] longValues = referenceBlackWhiteField.getAsLongs();
                        for (long longValue : longValues) {
                            out.writeInt((int) longValue);
                        }
                        break;
                    case TIFFField.TIFF_RATIONAL:
                        final long[][] rationalValues = referenceBlackWhiteField.getAsRationals();
                        for (long[] rationalValue : rationalValues) {
                            out.writeInt((int) rationalValue[0]);
                            out.writeInt((int) rationalValue[1]);
                        }
                        break;
                    default:
                        break;
                }
            }

            // These land at offset `extra`, matching the out-of-line bits-per-sample entry.
            if (hasBigBitsPerSample) {
                final char[] bits = directory.getField(258).getAsChars();
                out.writeShort(bits[0]);
                out.writeShort(bits[1]);
                out.writeShort(bits[2]);
            }

            final TIFFField samplesPerPixel = directory.getField(277);
            final boolean hasSamplesPerPixel = samplesPerPixel != null && samplesPerPixel.getCount() == 2;
            final TIFFField orientation = directory.getField(274);
            final boolean hasOrientation = orientation != null && orientation.getCount() == 1;
            final TIFFField predictor = directory.getField(317);
            final boolean hasPredictor = predictor != null && predictor.getCount() == 1;
            final TIFFField tileWidth = directory.getField(322);
            final boolean hasTiles = tileWidth != null && tileWidth.getCount() == 1;

            // Seven entries are always written: SubfileType, ImageWidth, ImageLength, Compression,
            // PhotometricInterpretation, SamplesPerPixel and PlanarConfiguration. Tiles add four
            // entries and strips add two; each optional tag adds one.
            int tiffFieldCount = 7;
            if (hasTiles) {
                tiffFieldCount += 4;
            } else {
                tiffFieldCount += 2;
            }
            if (hasSamplesPerPixel) {
                tiffFieldCount += 1;
            }
            if (writeDQTInfo) {
                tiffFieldCount += 1;
            }
            if (hasReferenceBlackWhite) {
                tiffFieldCount += 1;
            }
            if (hasBigBitsPerSample || hasSmallBitsPerSample) {
                tiffFieldCount += 1;
            }
            if (hasOrientation) {
                tiffFieldCount += 1;
            }
            if (hasPredictor) {
                tiffFieldCount += 1;
            }

            // Entries follow in ascending tag order, as TIFF requires; each is 12 bytes: tag,
            // type, count, then a 4-byte value or offset, with short values padded.
            out.writeShort(tiffFieldCount);

            // SubfileType: full-resolution image
            out.writeShort(255);
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(1);
            out.writeShort(0); // padding

            // Write the most important TIFF fields
            out.writeShort(256); // ImageWidth
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(rect.width);
            out.writeShort(0); // padding
            out.writeShort(257); // ImageLength
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(rect.height);
            out.writeShort(0); // padding
            // Three values are referenced by offset; a single value is stored inline from the
            // directory, defaulting to 8.
            if (hasBigBitsPerSample) { // Bits per sample
                out.writeShort(258);
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(3);
                out.writeInt(extra);
            } else if (hasSmallBitsPerSample) {
                out.writeShort(258);
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(1);
                out.writeShort(TiffUtils.getIntField(directory, 258, 8));
                out.writeShort(0); // padding
            }
            out.writeShort(259); // Compression
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(compression);
            out.writeShort(0); // padding
            out.writeShort(262); // PhotometricInterpretation
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(photo);
            out.writeShort(0); // padding
            // Without a TileWidth tag the data is described as one strip starting at `frame` with
            // `dataSize` bytes.
            if (!hasTiles) {
                out.writeShort(273); // StripOffsets
                out.writeShort(TIFFField.TIFF_LONG);
                out.writeInt(1);
                out.writeInt(frame);
            }
            if (hasOrientation) {
                out.writeShort(274); // Orientation
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(1);
                out.writeShort(TiffUtils.getIntField(directory, 274, 1));
                out.writeShort(0); // padding
            }
            out.writeShort(277); // SamplesPerPixel
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(TiffUtils.getIntField(directory, 277, 1));
            out.writeShort(0); // padding
            if (!hasTiles) {
                out.writeShort(279); // StripByteCounts
                out.writeShort(TIFFField.TIFF_LONG);
                out.writeInt(1);
                out.writeInt(dataSize);
            }
            out.writeShort(284); // PlanarConfiguration
            out.writeShort(TIFFField.TIFF_SHORT);
            out.writeInt(1);
            out.writeShort(TiffUtils.getIntField(directory, 284, 1));
            out.writeShort(0); // padding

            if (hasPredictor) {
                out.writeShort(317); // Predictor
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(1);
                out.writeShort(TiffUtils.getIntField(directory, 317, 1));
                out.writeShort(0); // padding
            }

            // Width and length fall back to the clipped rectangle's size when the directory lacks
            // them; the single tile starts at `frame`.
            if (hasTiles) {
                // Write the tag fields for the tile specific tags.
                out.writeShort(322); // TileWidth
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(1);
                out.writeShort(TiffUtils.getIntField(directory, 322, rect.width));
                out.writeShort(0); // padding
                out.writeShort(323); // TileLength
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(1);
                out.writeShort(TiffUtils.getIntField(directory, 323, rect.height));
                out.writeShort(0); // padding
                out.writeShort(324); // TileOffsets
                out.writeShort(TIFFField.TIFF_LONG);
                out.writeInt(1);
                out.writeInt(frame);
                out.writeShort(325); // TileByteCounts
                // The byte count is stored as SHORT when it fits in 16 bits, otherwise as LONG.
                if (dataSize > 65535) {
                    out.writeShort(TIFFField.TIFF_LONG);
                    out.writeInt(1);
                    out.writeInt(dataSize);
                } else {
                    out.writeShort(TIFFField.TIFF_SHORT);
                    out.writeInt(1);
                    out.writeShort(dataSize);
                    out.writeShort(0); // padding
                }
            }

            // The tables sit right after the 8-byte header, hence offset 8; with compression 6 the
            // type is BYTE, otherwise UNDEFINED.
            if (writeDQTInfo) {
                out.writeShort(347); // JPEGTables
                if (compression == 6) {
                    out.writeShort(TIFFField.TIFF_BYTE);
                } else {
                    out.writeShort(TIFFField.TIFF_UNDEFINED);
                }
                out.writeInt(header.length);
                out.writeInt(8);
            }

            if (hasSamplesPerPixel) {
                out.writeShort(530); // YCbCrSubSampling
                out.writeShort(TIFFField.TIFF_SHORT);
                out.writeInt(2);
                out.writeShort(samplesPerPixel.getAsShorts()[0]);
                out.writeShort(samplesPerPixel.getAsShorts()[1]);
            }

            // Keeps the source field's type and count but points at the copy written after the
            // image data.
            if (hasReferenceBlackWhite) {
                out.writeShort(532); // ReferenceBlackWhite
                out.writeShort(referenceBlackWhiteField.getType());
                out.writeInt(referenceBlackWhiteField.getCount());
                out.writeInt(data);
            }

            // Finally, write zero as the pointer to the next IFD. There is only one IFD.
            out.writeInt(0);
        }
            // Without a TIFF header the result is just the optional tables, the optional APP0
            // segment and the block, with no IFD.
            return baos.toByteArray();
    }
}
