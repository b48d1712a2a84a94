/*
 * Gives the slide's base layer (level 0) from the SlideInfo tile map, with one image file per tile
 * coordinate. The tile grid, overlap, magnification and microns per pixel all come from SlideInfo;
 * tiles are read from disk only when their raw data is requested.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.Map;

public class BioViewLayer extends AbstractLayerImage {

	private final Map<TileCoordinate, File> tileFiles;

	public BioViewLayer(SlideInfo slideInfo) throws IOException, MScopeException {
		// Tile width and height and the overlap on both axes come from SlideInfo, so the parent
		// class lays tiles out on the same grid that SlideInfo used to give the files their
		// coordinates.
		super(LevelIndex.of(0), slideInfo.getWidth(), slideInfo.getHeight(), slideInfo
				.getTileSize().getWidth(), slideInfo.getTileSize().getHeight(), slideInfo.getOverlapX(),
				slideInfo.getOverlapY());
		// Keeps the unmodifiable view that SlideInfo returns; coordinates missing from this map
		// are reported as empty tiles.
		tileFiles = slideInfo.getTileFiles();
		setMagnification(slideInfo.getMagnification());
		setResolution(slideInfo.getMicronsPerPixel());
	}

	@Override
	public String getName(boolean multiline) throws MScopeException, IOException {
		return "BioView Original Layer: " + getLayerId();
	}

	@Override
	public String getImageId() throws MScopeException {
		return VirtualImageUtils.ImageType.BIOVIEW.getManufacturer();
	}

	@Override
	public Tile getTile(final TileIndex context)
			throws MScopeException, TileIndexException {
		// Only coordinates that got a file while the slide loaded give data; any other coordinate,
		// including one outside the grid, returns Tile.EMPTY.
		if (tileFiles.containsKey(context.getCoordinate())) {
			return new AbstractTileResult() {
				@Override
				public byte[] getRawData() throws IOException, MScopeException {
					// The file is read again on every call; nothing is cached here.
					return FileUtils2.readBytes(tileFiles.get(context.getCoordinate()));
				}

				@Override
				public Point getOffset() {
					// The offset is the tile column (or row) times layerWidth (or layerHeight)
					// minus the scale, truncated to int.
					return new Point((int) (context.getX() * (layerWidth - getScaleX())),
							(int) (context.getY() * (layerHeight - getScaleY())));
				}
			};
		} else {
			return Tile.EMPTY;
		}
	}

}
