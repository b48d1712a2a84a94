package com.quatetix.mscope.imaging.tile;

/**
 * Thrown when a tile index does not address a tile of the layer (out of the grid, unknown layer or z-level).
 */
public class TileIndexException extends Exception {

    private static final long serialVersionUID = 1L;

    public TileIndexException() {
        super();
    }

    public TileIndexException(String message) {
        super(message);
    }

    public TileIndexException(Throwable cause) {
        super(cause);
    }

    public TileIndexException(String message, Throwable cause) {
        super(message, cause);
    }
}
