// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.TIFFDirectory}: only the members mScope calls.
 * Reads one image file directory (IFD) of a classic TIFF file, in either byte order, with the values of
 * all its fields. The stream's file pointer is left where it was.
 */
public class TIFFDirectory {

    /** Bytes per value of each TIFF type (index = type); 0 for types not read. */
    private static final int[] TYPE_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    private final Map<Integer, TIFFField> fields = new HashMap<Integer, TIFFField>();
    private ByteOrder order;
    private long nextIFDOffset;

    /**
     * Reads directory number {@code directory} (0 = the first) of the file's IFD chain.
     */
    public TIFFDirectory(SeekableStream stream, int directory) throws IOException {
        long saved = stream.getFilePointer();
        try {
            long offset = readHeader(stream);
            read(stream, offset, directory);
        } finally {
            stream.seek(saved);
        }
    }

    /**
     * Reads the directory found {@code directory} steps along the chain from the IFD at {@code ifdOffset}
     * (0 = that IFD itself), which need not be in the file's main chain.
     */
    public TIFFDirectory(SeekableStream stream, long ifdOffset, int directory) throws IOException {
        long saved = stream.getFilePointer();
        try {
            readHeader(stream);
            read(stream, ifdOffset, directory);
        } finally {
            stream.seek(saved);
        }
    }

    /** Offset of the next IFD in the chain, 0 if this is the last. */
    public long getNextIFDOffset() {
        return nextIFDOffset;
    }

    /** The field with the given tag, or null if the directory lacks it. */
    public TIFFField getField(int tag) {
        return fields.get(tag);
    }

    /** Reads the byte order and returns the offset of the first IFD. */
    private long readHeader(SeekableStream stream) throws IOException {
        ByteBuffer header = readBytes(stream, 0, 8, ByteOrder.LITTLE_ENDIAN);
        int b0 = header.get(0);
        int b1 = header.get(1);
        if (b0 == 'I' && b1 == 'I') {
            order = ByteOrder.LITTLE_ENDIAN;
        } else if (b0 == 'M' && b1 == 'M') {
            order = ByteOrder.BIG_ENDIAN;
        } else {
            throw new IOException("Not a TIFF file: bad byte order mark");
        }
        header.order(order);
        int magic = header.getShort(2) & 0xFFFF;
        if (magic != 42) {
            throw new IOException("Not a classic TIFF file (magic number " + magic + ")");
        }
        return header.getInt(4) & 0xFFFFFFFFL;
    }

    private void read(SeekableStream stream, long ifdOffset, int directory) throws IOException {
        long offset = ifdOffset;
        for (int i = 0; i < directory; i++) {
            int entries = readBytes(stream, offset, 2, order).getShort(0) & 0xFFFF;
            offset = readBytes(stream, offset + 2 + 12L * entries, 4, order).getInt(0) & 0xFFFFFFFFL;
            if (offset == 0) {
                throw new IllegalArgumentException("Directory number " + directory + " is beyond the last IFD");
            }
        }
        int entries = readBytes(stream, offset, 2, order).getShort(0) & 0xFFFF;
        ByteBuffer table = readBytes(stream, offset + 2, 12 * entries + 4, order);
        for (int i = 0; i < entries; i++) {
            int base = 12 * i;
            int tag = table.getShort(base) & 0xFFFF;
            int type = table.getShort(base + 2) & 0xFFFF;
            long count = table.getInt(base + 4) & 0xFFFFFFFFL;
            if (type >= TYPE_SIZES.length || TYPE_SIZES[type] == 0) {
                continue; // a type this reader does not know: skipped
            }
            long size = count * TYPE_SIZES[type];
            if (size > Integer.MAX_VALUE) {
                throw new IOException("TIFF field " + tag + " is too large: " + count + " values");
            }
            ByteBuffer values;
            if (size <= 4) {
                values = ByteBuffer.wrap(table.array(), base + 8, 4).slice().order(order);
            } else {
                values = readBytes(stream, table.getInt(base + 8) & 0xFFFFFFFFL, (int) size, order);
            }
            fields.put(tag, decode(tag, type, (int) count, values));
        }
        nextIFDOffset = table.getInt(12 * entries) & 0xFFFFFFFFL;
    }

    private static TIFFField decode(int tag, int type, int count, ByteBuffer in) {
        switch (type) {
            case TIFFField.TIFF_BYTE:
            case TIFFField.TIFF_SBYTE:
            case TIFFField.TIFF_UNDEFINED: {
                byte[] v = new byte[count];
                in.get(v);
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_ASCII: {
                byte[] v = new byte[count];
                in.get(v);
                String[] strings = splitStrings(v);
                return new TIFFField(tag, type, strings.length, strings);
            }
            case TIFFField.TIFF_SHORT: {
                char[] v = new char[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getChar();
                }
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_SSHORT: {
                short[] v = new short[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getShort();
                }
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_LONG: {
                long[] v = new long[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getInt() & 0xFFFFFFFFL;
                }
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_SLONG: {
                int[] v = new int[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getInt();
                }
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_RATIONAL: {
                long[][] v = new long[count][2];
                for (int i = 0; i < count; i++) {
                    v[i][0] = in.getInt() & 0xFFFFFFFFL;
                    v[i][1] = in.getInt() & 0xFFFFFFFFL;
                }
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_SRATIONAL: {
                int[][] v = new int[count][2];
                for (int i = 0; i < count; i++) {
                    v[i][0] = in.getInt();
                    v[i][1] = in.getInt();
                }
                return new TIFFField(tag, type, count, v);
            }
            case TIFFField.TIFF_FLOAT: {
                float[] v = new float[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getFloat();
                }
                return new TIFFField(tag, type, count, v);
            }
            default: {
                double[] v = new double[count];
                for (int i = 0; i < count; i++) {
                    v[i] = in.getDouble();
                }
                return new TIFFField(tag, TIFFField.TIFF_DOUBLE, count, v);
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

    private static ByteBuffer readBytes(SeekableStream stream, long offset, int length, ByteOrder order)
        throws IOException {
        byte[] b = new byte[length];
        stream.seek(offset);
        stream.readFully(b, 0, length);
        return ByteBuffer.wrap(b).order(order);
    }
}
