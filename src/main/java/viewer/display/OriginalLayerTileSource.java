/*
 * Reads tiles of one existing layer directly from a slide file by borrowing a VirtualImage from
 * the shared VirtualImagePool. open() checks the image out, locates the physical layer matching
 * the stored scale and image index, and builds the TileLayerKey used for every lookup. getTile
 * calls open() first, so it works without an explicit open. close() checks the image back in and
 * drops the pool's cached copy for the file.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImagePool;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlideUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

class OriginalLayerTileSource implements TileSource2 {
	private static final Logger LOG = Logger
			.getLogger(OriginalLayerTileSource.class);

	private final LevelIndex spec;
	private final double scale;

	/**
	 * Set only by a successful first open(); getTile refuses to read while it is null.
	 */
	private TileLayerKey tileSourceId;
	private TileSourceReader fileTileSource;

	public OriginalLayerTileSource(TileSourceSpec spec) {
		this.spec = spec.getLevelIndex();
		this.scale = spec.getScale();
	}

	@Override
	public Tile getTile(TileCoordinate tileCoord) throws MScopeException,
			IOException, TileIndexException, LevelIndexException {
		open();
		if (tileSourceId != null) {
			return fileTileSource.getTile(new TileIndex(tileSourceId, tileCoord));
		}
		throw new MScopeException(
				"Error retrieving tile since TileSourceId was not set");
	}

	@Override
	public boolean hasTile(TileCoordinate tileCoord) {
		// Answers by fetching the full tile, so each check costs a real read. Any exception, a
		// null tile or Tile.EMPTY counts as absent.
		Tile tile = null;
		try {
			tile = getTile(tileCoord);
		} catch (Exception e) {
			return false;
		}
		return tile != null && tile != Tile.EMPTY;
	}

	@Override
	public void open() throws IOException, MScopeException {
		if (fileTileSource == null) {
			VirtualImage img = null;
			try {
				img = VirtualImagePool.getInstance().checkOutWithScale(
						new File(spec.getPath()), -1, true);
				PhysicalSlide layer = PhysicalSlideUtils.findLayerAt(img
						.getPhysicalSlide(), scale, spec.getImageIndex());
				this.tileSourceId = TileLayerKey.of(spec.getImageIndex(),
						layer.getIndex(), spec.getZLevel());
				fileTileSource = img;
			} catch (Exception e) {
				// On failure, a checked-out image is returned to the pool before the error is
				// rethrown as MScopeException. fileTileSource stays null, so the next call tries
				// again.
				if (img != null) {
					try {
						VirtualImagePool.getInstance().checkInImage(img);
					} catch (Exception e2) {
						LOG.warn("Error checking in the virtual image: "
								+ TextUtils.describe(spec));
					}
				}
				throw new MScopeException(e);
			}
		} else if (!isOpen()) {
			// close() does not clear fileTileSource, so a later open() reopens the same reader
			// here rather than checking out a new image.
			fileTileSource.open();
		}
	}

	@Override
	public boolean isOpen() {
		return fileTileSource != null && fileTileSource.isOpen();
	}

	@Override
	public void close() throws IOException {
		if (fileTileSource instanceof VirtualImage) {
			try {
				VirtualImagePool pool = VirtualImagePool.getInstance();
				pool.checkInImage((VirtualImage) fileTileSource);
				pool.closeCachedImage(new File(spec.getPath()));
			} catch (MScopeException e) {
				LOG.warn("Error checking in the virtual image: "
						+ TextUtils.describe(spec));
			}
		} else {
			// Also reached when open() never succeeded and fileTileSource is null. The error is
			// logged with a fresh exception that supplies a stack trace.
			LOG
					.error(
							"fileTileSource is not a VirtualImage \u00e2\u0080\u0094 this should never happen. fileTileSource type: "
									+ (fileTileSource == null ? "null"
											: fileTileSource.getClass()
													.getName()),
							new IllegalStateException(
									"Unexpected fileTileSource type"));
			if (fileTileSource != null) {
				fileTileSource.close();
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b;

		b = new StringBuilder();
		b.append("OriginalLayerTileSource { ").append(TextUtils.describe(spec))
				.append(" }");

		return b.toString();
	}

}
