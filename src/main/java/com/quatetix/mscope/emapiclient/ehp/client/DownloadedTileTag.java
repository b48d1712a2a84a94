package com.quatetix.mscope.emapiclient.ehp.client;

/**
 * The tag of a downloaded tile: the requested tile with the pixel position the server placed it at
 * (-1 when the server did not say).
 */
class DownloadedTileTag extends TileTag {

    private final int absX;
    private final int absY;

    DownloadedTileTag(int absX, int absY, TileTag requested) {
        super(requested.getTileId(), requested.getSegment());
        this.absX = absX;
        this.absY = absY;
    }

    public int getAbsX() {
        return absX;
    }

    public int getAbsY() {
        return absY;
    }
}
