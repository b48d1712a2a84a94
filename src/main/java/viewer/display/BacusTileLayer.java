/*
 * Serves the tiles of a Bacus/CWS base layer. Each grid coordinate maps to a section name, and the
 * tile is read from the file in the slide directory named by that section plus the image-type
 * suffix; files that do not exist yield one shared empty tile.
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

import java.io.File;
import java.io.IOException;
import java.util.Map;

class BacusTileLayer extends AbstractLayerImage {

  /**
   * ex and ey carry the tile overlap in pixels; tileFiles is kept as the map passed in, not
   * copied.
   */
  public BacusTileLayer(LevelIndex idx, int lw,
      int lh, int tw, int th, float ex, float ey,
      Map<TileCoordinate, String> tileFiles, File dir, String ext)
      throws MScopeException, IOException {
    super(idx, lw, lh, tw, th, ex, ey);
    this.tileFiles = tileFiles;
    this.tileDir = dir;
    this.tileSuffix = ext;
  }

  private final Map<TileCoordinate, String> tileFiles;
  private final File                        tileDir;

  private final String                      tileSuffix;

  @Override
  public String getName(boolean extended) throws MScopeException, IOException {
    return "Bacus/CWS Layer";
  }

  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.BACUS.getManufacturer();
  }

  @Override
  public Tile getTile(TileIndex ct) throws MScopeException, TileIndexException {
    // A coordinate with no map entry makes the file name start with the text null.
    final File file = new File(tileDir, tileFiles.get(ct.getCoordinate())
        + tileSuffix);
    if (!file.exists()) {
      return emptyTile;
    } else {
      // Bytes are read only when getRawData is called, and read again on each call.
      return new AbstractTileResult() {
        @Override
        public byte[] getRawData() throws IOException, MScopeException {
          return FileUtils2.readBytes(file);
        }
      };

    }
  }

  /**
   * Zero-length data, shared by every missing tile.
   */
  private static final Tile emptyTile = new AbstractTileResult() {
    private final byte[] tData = new byte[0];

    @Override
    public byte[] getRawData() throws IOException, MScopeException {
      return tData;
    }
  };

}
