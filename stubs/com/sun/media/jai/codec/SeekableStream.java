// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.SeekableStream}: only the members mScope calls.
 * An input stream with a movable file pointer and little-endian readers for the TIFF readers.
 */
public abstract class SeekableStream extends InputStream {

    /** Returns the current offset in this stream. */
    public abstract long getFilePointer() throws IOException;

    /** Moves the file pointer to the given offset from the start of the stream. */
    public abstract void seek(long pos) throws IOException;

    /** Returns the length of the stream in bytes. */
    public abstract long length() throws IOException;

    /** Reads exactly {@code len} bytes into {@code b} at {@code off}; EOFException if the stream ends first. */
    public final void readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int count = read(b, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }

    /** Skips up to {@code n} bytes (not beyond the end of the stream); returns the number skipped. */
    public final int skipBytes(int n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        long pos = getFilePointer();
        long target = Math.min(pos + n, length());
        seek(target);
        return (int) (target - pos);
    }

    public final byte readByte() throws IOException {
        int ch = read();
        if (ch < 0) {
            throw new EOFException();
        }
        return (byte) ch;
    }

    public final int readUnsignedByte() throws IOException {
        return readByte() & 0xFF;
    }

    public final short readShortLE() throws IOException {
        return (short) readLE(2);
    }

    public final int readUnsignedShortLE() throws IOException {
        return (int) readLE(2);
    }

    public final char readCharLE() throws IOException {
        return (char) readLE(2);
    }

    public final int readIntLE() throws IOException {
        return (int) readLE(4);
    }

    public final long readUnsignedIntLE() throws IOException {
        return readLE(4);
    }

    public final long readLongLE() throws IOException {
        return readLE(8);
    }

    public final float readFloatLE() throws IOException {
        return Float.intBitsToFloat(readIntLE());
    }

    public final double readDoubleLE() throws IOException {
        return Double.longBitsToDouble(readLongLE());
    }

    /** Reads {@code n} (at most 8) bytes as an unsigned little-endian number. */
    private long readLE(int n) throws IOException {
        byte[] b = new byte[n];
        readFully(b, 0, n);
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }
}
