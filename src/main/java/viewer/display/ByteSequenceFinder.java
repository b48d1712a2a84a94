package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the first occurrence of a sequence of bytes in a file.
 */
class ByteSequenceFinder {

    /**
     * @return the offset of the first byte of the first occurrence of the sequence in the file, or -1 when the
     *         file does not hold it
     * @throws MScopeException when the file cannot be read
     */
    Long find(File file, byte[] sequence) throws MScopeException {
        if (sequence.length == 0) {
            return 0L;
        }
        int[] fallback = failureTable(sequence);
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), 64 * 1024);
            long position = 0;
            int matched = 0;
            int value;
            while ((value = in.read()) >= 0) {
                byte b = (byte) value;
                while (matched > 0 && sequence[matched] != b) {
                    matched = fallback[matched - 1];
                }
                if (sequence[matched] == b) {
                    matched++;
                }
                position++;
                if (matched == sequence.length) {
                    return position - sequence.length;
                }
            }
            return -1L;
        } catch (IOException e) {
            throw new MScopeException("Unable to read " + file.getAbsolutePath(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }

    /**
     * The Knuth-Morris-Pratt table: for each prefix of the sequence, the length of its longest proper prefix that
     * is also its suffix.
     */
    private static int[] failureTable(byte[] sequence) {
        int[] table = new int[sequence.length];
        int k = 0;
        for (int i = 1; i < sequence.length; i++) {
            while (k > 0 && sequence[k] != sequence[i]) {
                k = table[k - 1];
            }
            if (sequence[k] == sequence[i]) {
                k++;
            }
            table[i] = k;
        }
        return table;
    }
}
