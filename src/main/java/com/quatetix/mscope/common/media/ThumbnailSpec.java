package com.quatetix.mscope.common.media;

/**
 * A kind of thumbnail by the name the media server knows it under (the {@code size} parameter of a
 * thumbnail request), such as {@code applet}, {@code applet128} or {@code subimage}.
 */
public class ThumbnailSpec {

    private final String name;

    public ThumbnailSpec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
