/*
 * Adapts a FakeVirtualImage into a layer: the constructor copies its geometry, name and tile
 * requests go to it, and the image id is fixed.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

public class IsyntaxLayer extends AbstractIsyntaxLayer {
	private final FullVirtualImage layer;

	public IsyntaxLayer(FakeVirtualImage layer) throws MScopeException, IOException {
		// The layer number comes from the wrapped image's layer id, so the level order set by
		// IsyntaxImage carries over.
		super(layer.getLayerId().getLayer(), layer.getWidth(), layer.getHeight(), layer.getTileColumns(), layer.getTileRows(), 0, 0);
		this.layer = layer;
	}

	@Override
	public String getName(boolean verbose) throws MScopeException, IOException {
		return layer.getName(verbose);
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.PHILIPS_ISYNTAX.getManufacturer();
	}

	@Override
	public Tile getTile(TileIndex tileIndex) throws MScopeException,
			TileIndexException, IOException {
		// Tiles come straight from the wrapped image, so tile indexes follow its layout unchanged.
		return layer.getTile(tileIndex);
	}
}
