package com.quatetix.mscope.ems.imaging.virtual.type.mscopedir;

/**
 * The encoding of the tile files of a ".mscopedir" directory, which names their file extension.
 */
public enum TileFormat {
    JPEG("jpg");

    private final String extension;

    TileFormat(String extension) {
        this.extension = extension;
    }

    /** The file extension of the tiles, without the dot. */
    public String getExtension() {
        return extension;
    }
}
