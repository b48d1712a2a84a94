package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

/**
 * Accepts only output sizes whose total number of pixels does not exceed the cache budget.
 */
class PixelCountFilter implements ImageExportFilter
{
  @Override
  public boolean accepts(ImageLayer viewport, ImageSize outputSize)
  {
    // Multiplied as long, so a size such as 50000 x 50000 = 2,500,000,000 does not overflow int.
    long t = (long)outputSize.getWidth() * (long)outputSize.getHeight();
  
    return t <= MemoryLimits.getCacheBudget();
  }
}
