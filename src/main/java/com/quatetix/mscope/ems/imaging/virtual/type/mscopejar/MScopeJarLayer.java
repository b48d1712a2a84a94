/*
 * Adapts one layer of a jar image to the tile-source API: the superclass receives the layer's size
 * and tile size, and tile lookups go to the layer by coordinates. Tile bytes are read only when a
 * caller asks for the raw data.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.TileSource;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

/**
 * Represents a single layer in a MScopeJar file
 */
public class MScopeJarLayer extends AbstractLayerImage implements TileSource
{
    private final JarLayer layer;

    public MScopeJarLayer(LevelIndex layerId, JarLayer layer) throws IOException, MScopeException
    {
        super(layerId, layer.getWidth(), layer.getHeight(), layer.getTileWidth(), layer.getTileHeight(), 0.0F, 0.0F);
        this.layer = layer;
    }

	@Override
	public String getName(boolean extended) throws MScopeException, IOException
    {
        return "MSCOPEJAR_LAYER";
    }

    @Override
    public String getImageId() throws MScopeException
    {
        return VirtualImageUtils.ImageType.MSCOPE_JAR.getManufacturer();
    }

    @Override
    public Tile getTile(final TileIndex index) throws MScopeException, TileIndexException
    {
        // The lookup happens now, but the bytes are read only when getRawData is called; a missing
        // tile yields an empty array rather than an error.
        final JarTile tile = layer.findTile(index);
        return new AbstractTileResult()
            {
                @Override
                public byte[] getRawData() throws IOException, MScopeException
                {
                    if (tile != null)
                    {
                        return tile.getData();
                    }
                    return new byte[0];
                }
            };
    }

    @Override
    public double getScale()
    {
        // The scale factor comes from the layer if it's available
      double scaleFactor = layer.getRelativeMagnification();
        // A layer saved without relmagidx is read back as -1, so this test sends such layers to
        // the fallback below.
        if (scaleFactor > 0)
        {
            return scaleFactor;
        }

        // Generate a scale factor based on the layer id
        double factor = 1d / (1 << getLayerId().getLayer());
        // The fallback halves the scale per layer: layer 0 gives 1, layer 1 gives 0.5, layer 2
        // gives 0.25.
        return factor;
    }
}
