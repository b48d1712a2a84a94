package com.quatetix.mscope.ems.imaging.virtual.type.tiff;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFField;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One image file directory (IFD) of a TIFF file, read with unsigned 32-bit offsets so that files of 2 GB and
 * more can be read. Offsets are read through {@link #readLong} (the next-IFD offset) and {@link #readSplitLong}
 * (the value or offset of an entry), which subclasses override for formats that store 64-bit offsets in a
 * classic TIFF structure (Hamamatsu NDPI).
 * <p>
 * {@link #tagTypes} maps each TIFF type code to itself, and tags registered by subclasses to the type their values
 * are read as: a registered tag stored under another type of the same width is decoded as the registered type.
 */
public class TIFFDirectory2GB {

    /** Bytes per value of each TIFF type (index = type code); 0 for codes that are not TIFF types. */
    private static final int[] TYPE_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8, 4};

    private static final int TYPE_ASCII = 2;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_IFD = 13;

    /** Type codes (to themselves) and registered tags (to the type code their values are read as). */
    protected static final Map<Integer, Integer> tagTypes = new HashMap<Integer, Integer>();

    static {
        for (int type = 1; type <= 12; type++) {
            tagTypes.put(type, type);
        }
    }

    private final Map<Integer, TIFFField> fields = new LinkedHashMap<Integer, TIFFField>();
    private ByteOrder order;
    private long ifdOffset;
    private long nextIFDOffset;

    /**
     * Reads directory number {@code directory} (0 = the first) of the file's IFD chain.
     */
    public TIFFDirectory2GB(SeekableStream stream, int directory) throws IOException {
        long saved = stream.getFilePointer();
        try {
            long first = readHeader(stream);
            read(stream, first, directory);
        } finally {
            stream.seek(saved);
        }
    }

    /**
     * Reads the directory found {@code directory} steps along the chain from the IFD at {@code ifdOffset}.
     */
    public TIFFDirectory2GB(SeekableStream stream, long ifdOffset, int directory) throws IOException {
        long saved = stream.getFilePointer();
        try {
            readHeader(stream);
            read(stream, ifdOffset, directory);
        } finally {
            stream.seek(saved);
        }
    }

    /** The field with the given tag, or null if the directory lacks it. */
    public TIFFField getField(int tag) {
        return fields.get(tag);
    }

    public boolean isTagPresent(int tag) {
        return fields.containsKey(tag);
    }

    /** The first value of an integer field. */
    public long getFieldAsLong(int tag) {
        return field(tag).getAsLong(0);
    }

    /** The first value of a numeric field. */
    public float getFieldAsFloat(int tag) {
        return field(tag).getAsFloat(0);
    }

    /** The first value of a numeric field. */
    public double getFieldAsDouble(int tag) {
        return field(tag).getAsDouble(0);
    }

    /** Offset of this directory in the file. */
    public long getIFDOffset() {
        return ifdOffset;
    }

    /** Offset of the next directory in the chain, 0 if this is the last. */
    public long getNextIFDOffset() {
        return nextIFDOffset;
    }

    /** Reads an offset that takes 4 bytes in a classic TIFF file (the next-IFD offset). */
    protected long readLong(SeekableStream stream) throws IOException {
        return readUnsignedInt(stream);
    }

    /**
     * Reads the 4-byte value-or-offset part of entry number {@code entry} (1-based) of a directory with
     * {@code type} entries; the stream stands just before it.
     */
    protected long readSplitLong(SeekableStream stream, int entry, long type) throws IOException {
        return readUnsignedInt(stream);
    }

    /** Reads an unsigned 32-bit integer in the byte order of the file. */
    protected long readUnsignedInt(SeekableStream stream) throws IOException {
        byte[] b = new byte[4];
        stream.readFully(b, 0, 4);
        return ByteBuffer.wrap(b).order(order).getInt() & 0xFFFFFFFFL;
    }

    private TIFFField field(int tag) {
        TIFFField f = fields.get(tag);
        if (f == null) {
            throw new IllegalArgumentException("TIFF directory has no tag " + tag);
        }
        return f;
    }

    /** Reads the byte order; returns the offset of the first directory. */
    private long readHeader(SeekableStream stream) throws IOException {
        byte[] b = new byte[4];
        stream.seek(0);
        stream.readFully(b, 0, 4);
        if (b[0] == 'I' && b[1] == 'I') {
            order = ByteOrder.LITTLE_ENDIAN;
        } else if (b[0] == 'M' && b[1] == 'M') {
            order = ByteOrder.BIG_ENDIAN;
        } else {
            throw new IOException("Not a TIFF file: bad byte order mark");
        }
        int magic = ByteBuffer.wrap(b, 2, 2).order(order).getShort() & 0xFFFF;
        if (magic != 42) {
            throw new IOException("Not a classic TIFF file (magic number " + magic + ")");
        }
        return readUnsignedInt(stream);
    }

    private int readUnsignedShort(SeekableStream stream) throws IOException {
        byte[] b = new byte[2];
        stream.readFully(b, 0, 2);
        return ByteBuffer.wrap(b).order(order).getShort() & 0xFFFF;
    }

    private void read(SeekableStream stream, long offset, int directory) throws IOException {
        for (int i = 0; i < directory; i++) {
            stream.seek(offset);
            int entries = readUnsignedShort(stream);
            stream.seek(offset + 2 + 12L * entries);
            offset = readLong(stream);
            if (offset == 0) {
                throw new IllegalArgumentException("Directory number " + directory + " is beyond the last IFD");
            }
        }
        if (offset < 8 || offset >= stream.length()) {
            throw new IOException("Invalid IFD offset " + offset);
        }
        ifdOffset = offset;
        stream.seek(offset);
        int entries = readUnsignedShort(stream);

        int[] tags = new int[entries];
        int[] types = new int[entries];
        long[] counts = new long[entries];
        long[] values = new long[entries];
        for (int i = 0; i < entries; i++) {
            stream.seek(offset + 2 + 12L * i);
            tags[i] = readUnsignedShort(stream);
            types[i] = readUnsignedShort(stream);
            counts[i] = readUnsignedInt(stream);
            values[i] = readSplitLong(stream, i + 1, entries);
        }
        stream.seek(offset + 2 + 12L * entries);
        nextIFDOffset = readLong(stream);

        for (int i = 0; i < entries; i++) {
            int type = typeOf(tags[i], types[i]);
            if (type == 0) {
                continue; // neither the stored nor a registered type is known
            }
            long size = counts[i] * TYPE_SIZES[type];
            if (size > Integer.MAX_VALUE) {
                throw new IOException("TIFF field " + tags[i] + " is too large: " + counts[i] + " values");
            }
            ByteBuffer data;
            if (size <= 4) {
                if ((type == TYPE_LONG || type == TYPE_IFD) && counts[i] == 1) {
                    // a single offset-like value keeps the high bits readSplitLong may have found
                    fields.put(tags[i], new TIFFField(tags[i], TYPE_LONG, 1, new long[] {values[i]}));
                    continue;
                }
                data = ByteBuffer.allocate(4).order(order).putInt(0, (int) values[i]);
            } else {
                byte[] b = new byte[(int) size];
                stream.seek(values[i]);
                stream.readFully(b, 0, b.length);
                data = ByteBuffer.wrap(b).order(order);
            }
            fields.put(tags[i], decode(tags[i], type, (int) counts[i], data));
        }
    }

    /** The type the values of the tag are decoded as, 0 if unknown. */
    private static int typeOf(int tag, int stored) {
        int known = stored < TYPE_SIZES.length ? TYPE_SIZES[stored] : 0;
        Integer registered = tagTypes.get(tag);
        if (stored == TYPE_IFD) {
            return TYPE_LONG;
        }
        if (registered != null && registered > 0 && registered < TYPE_SIZES.length
                && (known == 0 || TYPE_SIZES[registered] == known)) {
            return registered;
        }
        return known == 0 ? 0 : stored;
    }

    private static TIFFField decode(int tag, int type, int count, ByteBuffer in) {
        switch (type) {
            case 1: // BYTE
            case 6: // SBYTE
            case 7: { // UNDEFINED
                byte[] v = new byte[count];
                in.get(v);
                return new TIFFField(tag, type, count, v);
            }
            case TYPE_ASCII: {
                byte[] v = new byte[count];
                in.get(v);
                String[] strings = splitStrings(v);
                return new TIFFField(tag, type, strings.length, strings);
            }
            case 3: { // SHORT
                char[] v = new char[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getChar();
                }
                return new TIFFField(tag, type, count, v);
            }
            case 8: { // SSHORT
                short[] v = new short[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getShort();
                }
                return new TIFFField(tag, type, count, v);
            }
            case TYPE_LONG: {
                long[] v = new long[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getInt() & 0xFFFFFFFFL;
                }
                return new TIFFField(tag, type, count, v);
            }
            case 9: { // SLONG
                int[] v = new int[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getInt();
                }
                return new TIFFField(tag, type, count, v);
            }
            case 5: { // RATIONAL
                long[][] v = new long[count][2];
                for (int i = 0; i < count; i++) {
                    v[i][0] = in.getInt() & 0xFFFFFFFFL;
                    v[i][1] = in.getInt() & 0xFFFFFFFFL;
                }
                return new TIFFField(tag, type, count, v);
            }
            case 10: { // SRATIONAL
                int[][] v = new int[count][2];
                for (int i = 0; i < count; i++) {
                    v[i][0] = in.getInt();
                    v[i][1] = in.getInt();
                }
                return new TIFFField(tag, type, count, v);
            }
            case 11: { // FLOAT
                float[] v = new float[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getFloat();
                }
                return new TIFFField(tag, type, count, v);
            }
            default: { // DOUBLE
                double[] v = new double[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getDouble();
                }
                return new TIFFField(tag, 12, count, v);
            }
        }
    }

    /** The NUL-terminated strings of an ASCII value (a last string without NUL counts too). */
    private static String[] splitStrings(byte[] bytes) {
        List<String> strings = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                strings.add(new String(bytes, start, i - start, StandardCharsets.ISO_8859_1));
                start = i + 1;
            }
        }
        if (start < bytes.length) {
            strings.add(new String(bytes, start, bytes.length - start, StandardCharsets.ISO_8859_1));
        }
        return strings.toArray(new String[0]);
    }
}
