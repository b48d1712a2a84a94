// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for JAI's {@code com.sun.media.jai.codec.FileSeekableStream}: only the members mScope calls.
 * A {@link SeekableStream} over a random access file, read through a small buffer.
 */
public class FileSeekableStream extends SeekableStream {

    private static final int BUFFER_SIZE = 8192;

    private final RandomAccessFile file;
    private final byte[] buffer = new byte[BUFFER_SIZE];
    /** File offset of buffer[0]. */
    private long bufferStart;
    /** Number of valid bytes in the buffer. */
    private int bufferLength;
    /** The file pointer. */
    private long pointer;

    public FileSeekableStream(File file) throws IOException {
        this(new RandomAccessFile(file, "r"));
    }

    public FileSeekableStream(RandomAccessFile file) throws IOException {
        this.file = file;
        this.pointer = file.getFilePointer();
    }

    @Override
    public long getFilePointer() {
        return pointer;
    }

    @Override
    public void seek(long pos) throws IOException {
        if (pos < 0) {
            throw new IOException("Negative seek offset: " + pos);
        }
        pointer = pos;
    }

    @Override
    public long length() throws IOException {
        return file.length();
    }

    @Override
    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        int b = buffer[(int) (pointer - bufferStart)] & 0xFF;
        pointer++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (len >= BUFFER_SIZE) {
            // large reads go straight to the file
            file.seek(pointer);
            int n = file.read(b, off, len);
            if (n > 0) {
                pointer += n;
            }
            return n;
        }
        if (!fill()) {
            return -1;
        }
        int n = Math.min(len, (int) (bufferStart + bufferLength - pointer));
        System.arraycopy(buffer, (int) (pointer - bufferStart), b, off, n);
        pointer += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    /** Makes the buffer hold the byte at the file pointer; false at the end of the file. */
    private boolean fill() throws IOException {
        if (pointer >= bufferStart && pointer < bufferStart + bufferLength) {
            return true;
        }
        file.seek(pointer);
        int n = file.read(buffer, 0, BUFFER_SIZE);
        bufferStart = pointer;
        bufferLength = Math.max(n, 0);
        return n > 0;
    }
}
