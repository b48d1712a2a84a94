/*
 * Extends the TIFF directory reader with entries for additional tag numbers and with 64-bit value
 * reading. Each such value is assembled from a low and a high unsigned 32-bit word.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.sun.media.jai.codec.SeekableStream;

import java.io.IOException;

public class HamamatsuTiffDirectory extends TIFFDirectory2GB {
    static {
        // Add NDPI specific tags
        tagTypes.put(65420, tagTypes.get(4));
        // Each added tag reuses the entry that the inherited tagTypes map already holds under a
        // smaller key.
        tagTypes.put(65421, tagTypes.get(11));
        tagTypes.put(65422, tagTypes.get(9));
        tagTypes.put(65423, tagTypes.get(9));
        tagTypes.put(65424, tagTypes.get(9));
        tagTypes.put(65425, tagTypes.get(4));
        tagTypes.put(65426, tagTypes.get(4));
        tagTypes.put(65427, tagTypes.get(2));
    }
    
    public HamamatsuTiffDirectory(final SeekableStream stream, final int ifdOffset) throws IOException {
        super(stream, ifdOffset);
        
    }

    public HamamatsuTiffDirectory(final SeekableStream stream, long ifdOffset, final int subIFDID) throws IOException {
        super(stream, ifdOffset, subIFDID);

    }

    @Override
    protected long readLong(final SeekableStream stream) throws IOException {
        final long long1 = readUnsignedInt(stream);
        final long long2 = readUnsignedInt(stream);
        // Example: a low word of 16 and a high word of 1 give 4294967312.
        final long longLen = (long2 << 32) + long1;
        return longLen;
    }


    @Override
    protected long readSplitLong(final SeekableStream stream, int entry, long type) throws IOException {
        final long long1 = readUnsignedInt(stream);
        final long chunk = type - entry;
        // The skip is counted from just after the low word. Example: entry 2 and type 5 give chunk
        // 3 and a skip of 8 + 36 + 4 = 48 bytes.
        final long skip = 8 + 12 * chunk + 4L * (entry-1);
        stream.skipBytes((int) skip);     // Skip to where the high 32 bits are stored.
        final long long2 = readUnsignedInt(stream);
        final long longLen = (long2 << 32) + long1;
        return longLen;
    }
}
