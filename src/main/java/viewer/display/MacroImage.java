/*
 * Wraps a single picture file, Macro.jpg in Bacus/CWS slides, as a one-layer virtual image whose
 * only tile is the whole file. The constructor decodes the file once with ImageIO only to learn
 * its size; tile data is the file's raw encoded bytes, read again on each request.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

class MacroImage extends AbstractLayeredImage {
  
  private FullVirtualImage macroLayer;
  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.BACUS.getManufacturer();
  }

  public MacroImage( File f )
  throws IOException, MScopeException {
    BufferedImage bi = ImageIO.read(f);
    // ImageIO returns null when no installed reader accepts the file, and that becomes an
    // MScopeException.
    if ( bi == null ) {
      throw new MScopeException("Could not read macro image "
          + f );
    }
    final int w = bi.getWidth();
    final int h = bi.getHeight();
    // Tile size equals image size with zero overlap, so the whole image fits in one tile.
    macroLayer = new AbstractLayerImage(LevelIndex.of(0), w, h, w, h, 0, 0) {

      @Override
      public String getName(boolean extended) throws MScopeException, IOException {
        return "Bacus/CWS Macro Image Layer";
      }

      @Override
      public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.BACUS.getManufacturer();
      }

      // The index is ignored: every request returns the encoded file bytes, not decoded pixels.
      @Override
      public Tile getTile(final TileIndex idx) throws MScopeException,
          TileIndexException {
        return new AbstractTileResult() {
          @Override
          public byte[] getRawData() throws IOException, MScopeException {
            return FileUtils2.readBytes(f);
          }
        };
      }
      
    };
    // A failure here is swallowed, which leaves the outer image without dimensions.
    try {
      setDimensions(macroLayer.getWidth(), macroLayer.getHeight());
    } catch ( Exception e ) {
      // ignored
    }
  }

  @Override
  public String getFormatName() throws MScopeException {
    return VirtualImageUtils.ImageType.JPEG.getFormat();
  }

  @Override
  public String getName(boolean extended) throws MScopeException, IOException {
    return "Bacus/CWS Macro Image";
  }

  @Override
  public int getLayerCount(int n) {
    return 1;
  }

  /**
   * Only image index 0, layer 0 resolves; anything else throws LevelIndexException.
   */
  @Override
  public FullVirtualImage resolveLayer(LevelIndex idx) throws IOException,
      LevelIndexException {
    if ( idx.getImageIndex() != 0 || idx.getLayer() != 0 ) {
      throw new LevelIndexException("Invalid layer number: " + idx);
    }
    return macroLayer;
  }
}
