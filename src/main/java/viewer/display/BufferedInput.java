package viewer.display;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream that counts the bytes read (and skipped) through it, for download metrics.
 */
class BufferedInput extends BufferedInputStream {

    private long bytesRead;

    BufferedInput(InputStream in) {
        super(in);
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        if (value >= 0) {
            bytesRead++;
        }
        return value;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }

    @Override
    public synchronized long skip(long n) throws IOException {
        long count = super.skip(n);
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }

    /**
     * @return the number of bytes read or skipped so far
     */
    public synchronized long getBytesRead() {
        return bytesRead;
    }
}
