package com.quatetix.mscope.ems.imaging.virtual.type.mscopedir;

import viewer.display.Pair;

import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;

import java.io.IOException;
import java.util.List;

/**
 * The tiles stored beside a slide in its ".mscopedir" directory, at one or more JPEG qualities.
 */
public interface TileLayerSource {

    /**
     * Opens the tiles of one quality.
     *
     * @return the source of the tile data and the layers stored, sorted by layer and z-level
     */
    Pair<TileDataSource, List<LayerInfo>> openQuality(float quality) throws IOException;

    /** The highest quality stored. */
    float getMaxQuality();

    /** The dimensions of one stored layer. */
    interface LayerInfo extends Comparable<LayerInfo> {

        int getLayer();

        int getZLevel();

        int getImageWidth();

        int getImageHeight();

        int getTileWidth();

        int getTileHeight();
    }

    /** Base of the stored layers: ordered by layer, then z-level. */
    abstract class AbstractLayer implements LayerInfo {

        @Override
        public int compareTo(LayerInfo other) {
            if (getLayer() != other.getLayer()) {
                return getLayer() < other.getLayer() ? -1 : 1;
            }
            return getZLevel() < other.getZLevel() ? -1 : (getZLevel() == other.getZLevel() ? 0 : 1);
        }

        @Override
        public String toString() {
            return "layer " + getLayer() + " z" + getZLevel() + ": " + getImageWidth() + "x" + getImageHeight()
                    + " in tiles of " + getTileWidth() + "x" + getTileHeight();
        }
    }
}
