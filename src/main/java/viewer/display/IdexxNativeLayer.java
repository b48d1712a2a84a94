/*
 * Serves the full-size layer of a tiled directory. Each tile coordinate maps to a numbered JPEG
 * file, which is read only when the tile's data are requested. The constructor fixes the full size
 * and the per-tile size; the full width is exactly 30 tile widths, matching the 30 tiles per row
 * in the file numbering.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.File;
import java.io.IOException;

public class IdexxNativeLayer extends AbstractLayerImage {

	private static final byte[] EMPTY = new byte[0];

	private final File dir;

	public IdexxNativeLayer(File dir) {
		this.dir = dir;
		setWidth(41160);
		setHeight(40800);
		setLayerWidth(1372);
		setLayerHeight(1020);
		setOffsetX(0.47f);
	}

	@Override
	public String getName(boolean detailed) throws MScopeException, IOException {
		return "IDEXX Fecal Smear Native Layer";
	}

	@Override
	public Tile getTile(final TileIndex tileIndex) throws MScopeException,
			TileIndexException {
		// The returned tile reads lazily: nothing touches the disk until getRawData runs, and each
		// call reads the file again.
		return new AbstractTileResult() {
			@Override
			public byte[] getRawData() throws IOException, MScopeException {
				return readTile(tileIndex);
			}
		};
	}

	private byte[] readTile(TileIndex index) throws IOException {
		final String tile = IdexxNativeLayer.tileFileName(index);
		final File tileFile = new File(dir, tile);
		// A missing tile file gives the shared empty array instead of an exception.
		return tileFile.exists() ? FileUtils2.readBytes(tileFile)
				: EMPTY;

	}

	// Tiles are numbered from 1 in serpentine order, 30 per row
	private static String tileFileName(TileIndex index) {
		int x = index.getX();
		int y = index.getY();
		// Even rows count left to right and odd rows right to left. Example: (0,0) gives
		// Tile000001.jpg, (0,1) gives c 30 and Tile000060.jpg, and (29,1) gives Tile000031.jpg.
		int c = y % 2 == 0 ? x + 1 : 30 - x;
		int off = y * 30 + c;
		return String.format("Tile%06d.jpg", off);
	}

}
