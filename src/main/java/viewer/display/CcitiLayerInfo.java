package viewer.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The description of a level of a CCITI image: its size, its tiling, its resolution and where its tiles are
 * stored.
 */
class CcitiLayerInfo {

    private final int level;
    private final int width;
    private final int height;
    private final int tileWidth;
    private final int tileHeight;
    private final double resolutionX;
    private final double resolutionY;
    private final List<CcitiTileEntry> tiles;

    CcitiLayerInfo(int level, int width, int height, int tileWidth, int tileHeight, double resolutionX,
            double resolutionY, List<CcitiTileEntry> tiles) {
        if (tileWidth <= 0 || tileHeight <= 0) {
            throw new IllegalArgumentException("Invalid tile size " + tileWidth + "x" + tileHeight);
        }
        this.level = level;
        this.width = width;
        this.height = height;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
        this.tiles = Collections.unmodifiableList(new ArrayList<CcitiTileEntry>(tiles));
    }

    int getLevel() {
        return level;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getTileWidth() {
        return tileWidth;
    }

    int getTileHeight() {
        return tileHeight;
    }

    /**
     * @return the tiles across the level (a partial tile at the right edge counts)
     */
    int getColumnCount() {
        return (width + tileWidth - 1) / tileWidth;
    }

    /**
     * @return the tiles down the level (a partial tile at the bottom edge counts)
     */
    int getRowCount() {
        return (height + tileHeight - 1) / tileHeight;
    }

    double getResolutionX() {
        return resolutionX;
    }

    double getResolutionY() {
        return resolutionY;
    }

    List<CcitiTileEntry> getTiles() {
        return tiles;
    }
}
