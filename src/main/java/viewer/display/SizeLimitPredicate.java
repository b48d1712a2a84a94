/*
 * Accepts an export size whose pixel count, multiplied as long to avoid int overflow, stays within
 * the cache budget.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

class SizeLimitPredicate implements ImageExportFilter
{
  @Override
  public boolean accepts(ImageLayer layer, ImageSize imageSize)
  {
    return (long)imageSize.getWidth() * imageSize.getHeight() <= MemoryLimits.getCacheBudget();
  }
}
