package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

import java.io.IOException;

/**
 * Writes the tiles of one segment, layer by layer.
 */
public interface SegmentWriter {

    /**
     * @param layerOffset the layer, counted from the first layer the segment is written to
     * @param zIndex the z-level
     * @param tileSize the size of the tiles
     * @return the tiles of the segment in that layer, numbered from the segment's first tile
     */
    LayerTiles getLayerTiles(int layerOffset, int zIndex, ImageSize tileSize) throws IOException;
}
