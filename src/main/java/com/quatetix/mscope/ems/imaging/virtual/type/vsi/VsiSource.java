package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

/**
 * One TIFF directory of a VSI file, an image stored uncompressed in strips: where its pixel data starts, how long
 * it is and the image size.
 */
public class VsiSource {

    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_LENGTH = 257;
    private static final int STRIP_OFFSETS = 273;
    private static final int STRIP_BYTE_COUNTS = 279;

    private final TIFFDirectory directory;

    public VsiSource(TIFFDirectory directory) {
        this.directory = directory;
    }

    public TIFFDirectory getDirectory() {
        return directory;
    }

    /** Offset of the pixel data (of its first strip) in the file, -1 without strips. */
    public long getPosition() {
        TIFFField offsets = directory.getField(STRIP_OFFSETS);
        return offsets != null && offsets.getCount() > 0 ? offsets.getAsLong(0) : -1;
    }

    /** Number of bytes of pixel data: the sum of the strip byte counts. */
    public long getDataLength() {
        TIFFField counts = directory.getField(STRIP_BYTE_COUNTS);
        long total = 0;
        if (counts != null) {
            for (int i = 0; i < counts.getCount(); i++) {
                total += counts.getAsLong(i);
            }
        }
        return total;
    }

    public long getWidth() {
        return valueOf(IMAGE_WIDTH);
    }

    public long getHeight() {
        return valueOf(IMAGE_LENGTH);
    }

    private long valueOf(int tag) {
        TIFFField field = directory.getField(tag);
        return field != null && field.getCount() > 0 ? field.getAsLong(0) : 0;
    }

    @Override
    public String toString() {
        return "VsiSource " + getWidth() + "x" + getHeight() + " @" + getPosition() + "+" + getDataLength();
    }
}
