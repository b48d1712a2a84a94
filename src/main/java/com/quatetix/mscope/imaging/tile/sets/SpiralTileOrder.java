package com.quatetix.mscope.imaging.tile.sets;

import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tiles of a rectangular tile region in spiral order: the centre tile first, then ring after ring outwards,
 * so that the middle of the view is downloaded first.
 */
public class SpiralTileOrder implements Iterable<TileIndex> {

    private final MediaRegion region;
    private final TileLayerKey layerKey;

    public SpiralTileOrder(MediaRegion region, TileLayerKey layerKey) {
        this.region = region;
        this.layerKey = layerKey;
    }

    @Override
    public Iterator<TileIndex> iterator() {
        int width = region.getWidth();
        int height = region.getHeight();
        List<TileIndex> tiles = new ArrayList<TileIndex>(Math.max(0, width) * Math.max(0, height));
        if (width <= 0 || height <= 0) {
            return tiles.iterator();
        }
        int minX = region.getX();
        int minY = region.getY();
        int maxX = minX + width - 1;
        int maxY = minY + height - 1;
        int cx = minX + (width - 1) / 2;
        int cy = minY + (height - 1) / 2;
        int total = width * height;
        // walk square rings around the centre; keep the tiles that fall in the region
        add(tiles, cx, cy, minX, minY, maxX, maxY);
        for (int ring = 1; tiles.size() < total; ring++) {
            int left = cx - ring, right = cx + ring, top = cy - ring, bottom = cy + ring;
            for (int x = left + 1; x <= right; x++) {
                add(tiles, x, top, minX, minY, maxX, maxY);
            }
            for (int y = top + 1; y <= bottom; y++) {
                add(tiles, right, y, minX, minY, maxX, maxY);
            }
            for (int x = right - 1; x >= left; x--) {
                add(tiles, x, bottom, minX, minY, maxX, maxY);
            }
            for (int y = bottom - 1; y >= top; y--) {
                add(tiles, left, y, minX, minY, maxX, maxY);
            }
        }
        return tiles.iterator();
    }

    private void add(List<TileIndex> tiles, int x, int y, int minX, int minY, int maxX, int maxY) {
        if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
            tiles.add(new TileIndex(layerKey, new TileCoordinate(x, y)));
        }
    }
}
