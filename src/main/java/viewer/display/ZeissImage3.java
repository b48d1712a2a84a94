/*
 * Treats a ZeissImageDescriptor as a single-layer image that reports the Zeiss image ID and the
 * descriptor's own magnification. getLayer reads the descriptor back through resolveLayer and sets
 * all four tile displacements from it. Layers count as enabled exactly when the descriptor is
 * compressed.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Zeiss image presented as a single layer.
 */
public class ZeissImage3 extends FakeSingleLayerImage {
	private static final Logger LOG = Logger.getLogger(ZeissImage3.class);
	private final boolean displacementEnabled;

	/**
	 * Creates a new {@link ZeissImage3}.
	 * 
	 * @param desc original {@link ZeissImageDescriptor}
	 * @throws MScopeException when image cannot be constructed
	 * @throws IOException when the image cannot be read
	 */
	public ZeissImage3(ZeissImageDescriptor desc) throws MScopeException, IOException {
		super(desc, desc.getMagnification());
		// This is read once at construction, and isLayerEnabled returns it for every level and
		// index.
		displacementEnabled = desc.isCompressed();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.ZEISS.getManufacturer();
	}

	@Override
	protected PhysicalLayerImpl getLayer(int level, int index) {
		PhysicalLayerImpl pl = super.getLayer(level, index);
		try {
			// Resolving index 0 returns the wrapped descriptor, so the cast holds whenever
			// LevelIndex.of(0) passes the image-0, layer-0 check. The values set here replace any
			// that super.getLayer set. If resolution fails, the error is logged and the layer is
			// returned without these displacements.
			ZeissImageDescriptor zid = (ZeissImageDescriptor)resolveLayer(LevelIndex.of(0));
			pl.setDisplacement(MaximumTileDisplacement.Direction.NORTH, zid.getNorth());
			pl.setDisplacement(MaximumTileDisplacement.Direction.EAST, zid.getEast());
			pl.setDisplacement(MaximumTileDisplacement.Direction.SOUTH, zid.getSouth());
			pl.setDisplacement(MaximumTileDisplacement.Direction.WEST, zid.getWest());
		} catch(LevelIndexException e) {
			LOG.error("Error setting displacements", e);
		}
		return pl;
	}

	@Override
	protected boolean isLayerEnabled(int level, int index) {
		return displacementEnabled;
	}
}
