/*
 * Exposes an mscope directory as a TileSource3 by opening it at its highest quality and turning
 * each layer description into a TileInfo. The static open factory is the entry point and returns
 * null on failure, so callers must check its result. Once built, the source reports itself
 * available, and every TileInfo it lists reads from the same TileDataSource.
 */
package viewer.display;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.MscopeDirFactory;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileLayerSource;

import org.apache.log4j.Logger;

public class MScopeDirTileSource implements TileSource3 {
    private static final Logger LOGGER = Logger.getLogger(MScopeDirTileSource.class);

    public static TileSource3 open(final File f) {
        final TileLayerSource directory = MscopeDirFactory.open( f);
        // A null from the factory means the directory could not be opened; it is passed on as null
        // rather than thrown.
        if (directory == null) {
            return null;
        }
        try {
            return new MScopeDirTileSource(directory);
        } catch (final IOException e) {
            LOGGER.info("Error reading LightVersion data...", e);
            return null;
        }
    }

    private Pair<TileDataSource, List<TileLayerSource.LayerInfo>> tiles = null;

    private MScopeDirTileSource(final TileLayerSource directory) throws IOException {

        // Only the quality reported by getMaxQuality is opened. The pair's first element is the
        // tile data source and its second lists the layers.
        tiles = directory.openQuality(directory.getMaxQuality());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<TileInfo> getTiles() {
        // A fresh list is built on each call, sized to the layer count, with one TileInfo per
        // layer in the order openQuality returned them; getLayer() becomes the series and
        // getZLevel() the level.
        final List<TileInfo> result = new ArrayList<TileInfo>(tiles.second.size());
        for (final TileLayerSource.LayerInfo entry : tiles.second) {
            result.add(new TileInfo(entry.getLayer(), entry.getZLevel(), entry.getImageWidth(), entry.getImageHeight(),
                    entry.getTileWidth(), entry.getTileHeight(), tiles.first));
        }
        return result;
    }
}
