package com.quatetix.mscope.common.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources on the class path.
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * Opens a class path resource (path relative to the class path root).
     *
     * @throws IOException when the resource does not exist
     */
    public static InputStream getResourceAsStream(String path) throws IOException {
        String name = path.startsWith("/") ? path.substring(1) : path;
        InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        return in;
    }
}
