package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.decoding.DecoderChain;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;

public class TileDecoder implements TileSource {

  TileDataSource slide;

  public TileDecoder(TileDataSource slide) {
    this.slide = slide;
  }

  /**
   * Is the specified tile available?
   *
   * @param index tile index to specify
   * @return true if the tile is available
   */
  @Override
  public boolean isAvailable(TileIndex index) {
    try {
      // Availability is checked by fully reading and decoding the tile; any failure counts as
      // unavailable.
      return loadTile(index) != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Get the tile specified by index.
   *
   * @param index tile index to specify
   * @return the decoded tile
   */
  @Override
  public Tile loadTile(TileIndex index) throws Exception {
    // Raw bytes from the data source are decoded before being wrapped in a Tile.
    return new Tile(index, DecoderChain.decodeBytes(slide.readTile(index)));
  }
}
