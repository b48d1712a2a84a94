/*
 * Buffered input whose bulk read and skip are built from single-byte read() calls, so a bulk read
 * fills the whole request unless the stream ends first.
 */
package viewer.display;

import java.io.IOException;
import java.io.InputStream;

class FullReadInputStream extends BufferedInput {

    public FullReadInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int i;
        boolean eofSeen = false;
        // Reads one byte at a time. With 3 bytes left and len 5, it stores 3 bytes and returns 3,
        // and the next call returns -1.
        for (i = 0; i < len; i++) {
            int value = read();
            if (value >= 0) {
                b[off + i] = (byte) value;
            } else {
                eofSeen = true;
                break;
            }
        }

        if (i > 0) {
            return i;
        } else {
            // Returns -1 only when the end came before any byte was read; a len of zero returns 0.
            return eofSeen ? -1 : 0;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        long i;
        boolean eofSeen = false;
        for (i = 0; i < n; i++) {
            int value = read();
            if (value < 0) {
                eofSeen = true;
                break;
            }
        }
        // Returns how many bytes were consumed, and 0 at end of stream rather than an error.
        if (i > 0) {
            return i;
        } else {
            return 0;
        }
    }

}
