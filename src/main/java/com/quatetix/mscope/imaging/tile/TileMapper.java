package com.quatetix.mscope.imaging.tile;

import viewer.display.PhysicalImage3;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaRegion;

/**
 * <p>
 * Utility for translating tile coordinates or tile regions to slide coordinates.
 * </p>
 */
public class TileMapper {
  /**
   * Translate a single tile coordinate (one instance of column and row) to a region formed in slide coordinates
   * @param xIndex Tile column index (tile coordinate)
   * @param yIndex Tile row index (tile coordinate)
   * @param pi Physical image containing above specified tile
   * @return MediaRegion containing origin (slide coordinates) and dimensions of specified tile
   */
  public static MediaRegion tileToMediaRegion(int xIndex, int yIndex, PhysicalImage3 pi) {
    // The x and y of dim are used as the origin of the tile grid.
    MediaOrigin dim = pi.getDimensions();
    ImageSize tOvlp = pi.getOverlap();
    ImageSize tDim = pi.getDisplaySize();

    // Each column moves by the overlap width minus the display width. Example: origin x 100,
    // overlap width 258, display width 2, column 3 gives 100 + 3 × 256 = 868. The returned tile
    // has the full overlap size.
    int xOffset = dim.getX() + xIndex * (tOvlp.getWidth() - tDim.getWidth());
    int yOffset = dim.getY() + yIndex * (tOvlp.getHeight() - tDim.getHeight());

    return new MediaRegion(xOffset, yOffset, tOvlp.getWidth(), tOvlp.getHeight());
  }

  /**
   * Translate a region of tiles to slide coordinates forming the same region in slide coordinate system. The methods
   * parameters and return object are of a same class MediaRegion but semantics are different: The passed region is
   * expressed in tile coordinates while the resulting region is expressed in slide coordinates
   * @param region Region of tiles in tile coordinates that is to be expressed in slide coordinates
   * @param pi Physical image containing above specified region of tiles
   * @return MediaRegion representing region of alike of tiles in slide coordinate system
   */
  public static MediaRegion tileRegionToMediaRegion(MediaRegion region, PhysicalImage3 pi) {
    MediaOrigin dim = pi.getDimensions();
    ImageSize tOvlp = pi.getOverlap();
    ImageSize tDim = pi.getDisplaySize();

    int xOffset = dim.getX() + region.getX() * (tOvlp.getWidth() - tDim.getWidth());
    int yOffset = dim.getY() + region.getY() * (tOvlp.getHeight() - tDim.getHeight());

    // Every tile but the last adds only the step, and the last adds its full width. Example: 4
    // columns, width 258, step 256 gives 3 × 256 + 258 = 1026.
    int width = (region.getWidth() - 1) * (tOvlp.getWidth() - tDim.getWidth()) + tOvlp.getWidth();
    int height = (region.getHeight() - 1) * (tOvlp.getHeight() - tDim.getHeight()) + tOvlp.getHeight();

    return new MediaRegion(xOffset, yOffset, width, height);
  }
}
