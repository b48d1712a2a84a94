/*
 * Adapts one level of a TileSource3 layer to the AbstractLayerImage API so it can be served as a
 * virtual image. Image and tile dimensions are copied from the TileInfo at construction. Each
 * getTile call wraps that same TileInfo and the requested index in a JpegTileData, which reads
 * bytes only when its data is asked for.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

public class FakeVirtualImage extends AbstractLayerImage {
    private final String imageName;
    private final TileSource3.TileInfo tileSource;

    public FakeVirtualImage(int series, TileSource3.TileInfo tileSource, String imageName)

            throws MScopeException, IOException {
        // The level index combines the caller's series with the TileInfo's own level; the two
        // trailing floats are passed as 0.0.
        super(LevelIndex.of(series, tileSource.getLevel()), tileSource.getWidth(), tileSource.getHeight(),
                tileSource.getTileWidth(), tileSource.getTileHeight(), 0.0F, 0.0F);
        this.tileSource = tileSource;
        this.imageName = imageName;
    }

    @Override
    public String getName(boolean includeExtension) throws MScopeException, IOException {
        return imageName;
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.FAKE.getManufacturer();
    }

    @Override
    public Tile getTile(TileIndex index) throws MScopeException, TileIndexException {
        // No bytes are fetched here, so an index outside the layer only shows when the tile's data
        // is read, where TileInfo.readTile turns any failure into an empty array.
        return new JpegTileData(tileSource, index);
    }
}
