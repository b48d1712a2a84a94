package com.quatetix.mscope.common.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Finds images and other resources on the class path.
 */
public final class ImageLoader {

    private static final Logger LOG = Logger.getLogger(ImageLoader.class);

    private ImageLoader() {
    }

    /**
     * The URL of a class path resource (path relative to the class path root), or null when absent.
     */
    public static URL load(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        URL url = ImageLoader.class.getClassLoader().getResource(name);
        if (url == null) {
            LOG.warn("Resource not found: " + path);
        }
        return url;
    }

    /**
     * Opens a class path resource, or else the location as a URL.
     */
    public static InputStream openStream(String location) throws IOException {
        String name = location.startsWith("/") ? location.substring(1) : location;
        URL url = ImageLoader.class.getClassLoader().getResource(name);
        if (url == null) {
            url = new URL(location);
        }
        return url.openStream();
    }
}
