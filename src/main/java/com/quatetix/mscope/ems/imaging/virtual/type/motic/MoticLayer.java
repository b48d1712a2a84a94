/*
 * Exposes one level of a MoticPyramid as a tile source. Size, tile size and scale are fixed at
 * construction, and every tile request goes to the pyramid with this level's layer number.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.TileSource;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

class MoticLayer extends AbstractLayerImage implements TileSource {

    private final MoticPyramid pyramid;
    private final double scale;

    public MoticLayer(MoticPyramid image, LevelIndex index, double imageScale,
        int width, int height, int tileWidth, int tileHeight)
        throws MScopeException, IOException {
        super(index, width, height, tileWidth, tileHeight, 0.0F, 0.0F);
        this.pyramid = image;
        this.scale = imageScale;
        setDimensions(width, height);
    }

    @Override
    public Tile getTile(TileIndex tileIndex)
        throws TileIndexException {
        // Data is fetched when the tile is requested, not when getRawData is called. A
        // TileIndexException from the pyramid therefore propagates from here, and the returned
        // tile hands out that same array.
        final byte[] data = pyramid.getTileData(getLayerId().getLayer(), tileIndex.getX(), tileIndex.getY());
        return new AbstractTileResult() {
            @Override
            public byte[] getRawData() {
                return data;
            }
        };
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public String getName(boolean detailed) throws MScopeException, IOException {
        return "Motic Layer " + getLayerId();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.MOTIC.getManufacturer();
    }
}
