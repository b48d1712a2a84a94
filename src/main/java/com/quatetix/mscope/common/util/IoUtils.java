package com.quatetix.mscope.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private static final Logger LOG = Logger.getLogger(IoUtils.class);

    private IoUtils() {
    }

    /**
     * Closes the resource, if any; a failure to close is logged, not thrown (for {@code finally} blocks).
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOG.debug("Could not close " + closeable, e);
        }
    }

    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
