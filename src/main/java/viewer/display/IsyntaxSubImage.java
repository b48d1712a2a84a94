/*
 * Wraps one decoded macro or label picture as a virtual image with a single layer. The constructor
 * builds that layer with both its size and its tile size equal to the picture, so the whole
 * picture is one tile. Every tile request, whatever index it asks for, encodes the same picture as
 * JPEG when its data is read. resolveLayer accepts only image 0, layer 0.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.awt.image.BufferedImage;
import java.io.IOException;

class IsyntaxSubImage extends AbstractLayeredImage {
	private final FullVirtualImage imageLayer;
	private final SubImageType type;

	@Override
	public String getImageId() throws com.quatetix.mscope.common.media.MScopeException {
		return VirtualImageUtils.ImageType.PHILIPS_ISYNTAX.getManufacturer();
	}

	public IsyntaxSubImage(BufferedImage bufferedImage, final SubImageType type) throws IOException, MScopeException {
		// A null picture, such as data that failed to decode, and SubImageType.NONE are both
		// rejected with MScopeException before anything is built.
		if (bufferedImage == null) {
			throw new MScopeException("Could not read " + type + " image because the bufferedImage is null");
		} else if (type == SubImageType.NONE) {
			throw new MScopeException("Unsupported SubImageType: " + type);
		}

		this.type = type;

		final int w = bufferedImage.getWidth();
		final int h = bufferedImage.getHeight();
		this.imageLayer = new AbstractLayerImage(LevelIndex.of(0), w, h, w, h, 0.0f, 0.0f) {
			@Override
			public String getName(boolean verbose) {
				return "iSyntax " + type + " Image Layer";
			}

			@Override
			public String getImageId() {
				return VirtualImageUtils.ImageType.PHILIPS_ISYNTAX.getManufacturer();
			}

			@Override
			public Tile getTile(final TileIndex tileIndex) {
				return new AbstractTileResult() {
					@Override
					public byte[] getRawData() throws IOException {
						// The picture is encoded on each getRawData call and nothing is cached, so
						// every read costs a fresh JPEG encode.
						return ImageIoUtils.encodeJpeg(bufferedImage);
					}
				};
			}
		};

		// Any exception from setDimensions is swallowed so construction still succeeds.
		try {
			setDimensions(imageLayer.getWidth(), imageLayer.getHeight());
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public String getFormatName() throws MScopeException {
		// Reports JPEG because tile bytes are served as JPEG.
		return VirtualImageUtils.ImageType.JPEG.getFormat();
	}

	@Override
	public String getName(boolean verbose) throws MScopeException, IOException {
		return "iSyntax " + type + " Image";
	}

	@Override
	public int getLayerCount(final int levelNumber) {
		return 1;
	}

	@Override
	public FullVirtualImage resolveLayer(LevelIndex levelIndex) throws IOException, LevelIndexException {
		if (levelIndex.getImageIndex() != 0 || levelIndex.getLayer() != 0) {
			throw new LevelIndexException("Invalid layer number: " + levelIndex);
		}

		return imageLayer;
	}
}
