/*
 * Renders a region of a tiled image into a BufferedImage bounded by maxSize in each dimension,
 * either straight from a layout or after choosing a zoom level. The second renderImage picks a
 * level from the layout's own level list and renders rotated from that level's viewport.
 */
package com.quatetix.mscope.ems.imaging.virtual.util;

import viewer.display.MediaMath;
import viewer.display.ImageScaler;
import viewer.display.TileSource;
import viewer.display.ImageLayout;
import viewer.display.SlideZoomLevel;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

//Utility class, no need for instance
public class ImageRenderer {

  public static BufferedImage renderImage(
      ImageLayout layout, ImageSelection options, int maxSize, TileSource source)
      throws MScopeException, IOException {
    return ImageScaler.renderRegion(
        new ImageSize(maxSize, maxSize), layout, options, source);
  }

  public static BufferedImage renderImage(
      ImageLayout layout, Bounds fullRegion, Bounds normRegion, MediaSource source,
      ImageSelection options, int maxSize, TileSource tileSource) {
    SlideZoomLevel renderLevel = null;
    List<SlideZoomLevel> levels = CollectionUtils.toList(layout.getLevels());
    Collections.reverse(levels);
    // Walk the levels in reverse order and stop at the first one large enough for maxSize
    for (SlideZoomLevel level : levels) {
      // Each level's size goes through MediaMath.rotatedSize with the source before it is compared
      // with maxSize.
      ImageSize actualSize = MediaMath.rotatedSize(level.getSize(), source);
      renderLevel = level;
      // Both scaled dimensions must exceed maxSize. If no level passes, renderLevel keeps the last
      // one visited, which is the first in getLevels order.
      if (
        (actualSize.getWidth() * normRegion.getWidth() > maxSize) &&
        (actualSize.getHeight() * normRegion.getHeight() > maxSize)) {
        break;
      }
    }
    // Only reachable when the layout has no levels, because every pass through the loop sets
    // renderLevel.
    if (renderLevel == null) {
      throw new RuntimeException();
    }
    return ImageScaler.renderRotated(
        renderLevel.toViewport(),
        fullRegion, normRegion, source, options, maxSize, maxSize, tileSource);
  }
}
