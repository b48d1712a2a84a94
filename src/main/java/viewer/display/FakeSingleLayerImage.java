/*
 * Presents one FullVirtualImage as a layered image with a single layer. The constructor copies the
 * source's width, height and resolution, but takes the magnification from the caller. resolveLayer
 * accepts only image 0, layer 0 and returns the source itself. getLayer copies the four tile
 * displacements from the source when it implements LayerGeometry. The layer count is fixed at one,
 * and isLayerEnabled reports false for every level and layer unless a subclass overrides it.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LayerGeometry;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;

import java.io.IOException;

/**
 * Wraps another virtual image and presents it as a single layer.
 */
public class FakeSingleLayerImage extends AbstractLayeredImage {
    /**
     * This is the wrapped image and the only thing resolveLayer returns; its geometry, when
     * present, seeds the displacements in getLayer.
     */
    private final FullVirtualImage source;

    /**
     * Creates a fake single-layer image.
     *
     * @param source FullVirtualImage to wrap
     */
    public FakeSingleLayerImage(FullVirtualImage source, int magFactor)
            throws MScopeException, IOException {
        this.source = source;
        setDimensions(source.getWidth(), source.getHeight());
        // The magnification comes from the magFactor argument, not from the source.
        setMagnification(magFactor);
        setResolution(source.getResolution());
    }

    @Override
    public String getName(boolean shortName) throws MScopeException, IOException {
        return "Fake single layer image";
    }

    @Override
    public String getFormatName() throws MScopeException {
        return VirtualImageUtils.ImageType.FAKE.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.FAKE.getManufacturer();
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex index)
            throws LevelIndexException {
        // Any nonzero image index or layer is rejected; for example, image 0 with layer 1 throws
        // LevelIndexException.
        if(index.getImageIndex() != 0 || index.getLayer() != 0) {
            throw new LevelIndexException("Single layer Virtual Images only have layer #0");
        }
        return source;
    }

    @Override
    protected PhysicalLayerImpl getLayer(int level, int layer) {
        PhysicalLayerImpl pl = super.getLayer(level, layer);
        // A source that is not a LayerGeometry leaves the layer's displacements as super.getLayer
        // set them.
        if(source instanceof LayerGeometry) {
            LayerGeometry lg = (LayerGeometry)source;
            pl.setDisplacement(MaximumTileDisplacement.Direction.NORTH, lg.getNorth());
            pl.setDisplacement(MaximumTileDisplacement.Direction.EAST, lg.getEast());
            pl.setDisplacement(MaximumTileDisplacement.Direction.SOUTH, lg.getSouth());
            pl.setDisplacement(MaximumTileDisplacement.Direction.WEST, lg.getWest());
        }
        return pl;
    }

    @Override
    protected boolean isLayerEnabled(int level, int layer) {
        return false;
    }

    @Override
    public int getLayerCount(int level) {
        return 1;
    }
}
