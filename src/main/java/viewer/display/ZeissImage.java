/*
 * Adapts another virtual image as a Zeiss image: its level and size are copied from the source at
 * construction, while name and tile lookups are passed on to the source.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

public class ZeissImage extends ZeissVirtualImage {
    private final FullVirtualImage source;

    /**
     * Level, width, height, tile columns and tile rows come from the source; the last two
     * superclass arguments are fixed at zero.
     */
    public ZeissImage(FakeVirtualImage source) throws MScopeException, IOException {
        super(source.getLayerId().getLayer(), source.getWidth(), source.getHeight(), source.getTileColumns(), source.getTileRows(), 0, 0);
        this.source = source;
    }

    @Override
    public String getName(boolean allTracks) throws MScopeException, IOException {
        return source.getName(allTracks);
    }

    @Override
    public String getImageId() throws MScopeException {
        // Identifies the image by the Zeiss manufacturer string rather than by a per-slide value.
        return VirtualImageUtils.ImageType.ZEISS.getManufacturer();
    }

    @Override
    public Tile getTile(TileIndex index) throws MScopeException, TileIndexException, IOException {
        return source.getTile(index);
    }

    @Override
    public boolean isCompressed() {
        return false;
    }
}
