package viewer.display;

import java.awt.CompositeContext;

/** A composition rule that fills the destination with the pixel values of the
 * source, if they are brighter than the destination pixel. This corresponds to
 * the "Maximum" or "Lighten" layer composition in image processing. */
// TODO: More compositing rules, like add, mult, min?
public class MaxComposite extends RgbComposite
{
    private final double offset;
    private final double gain;
    private final boolean scaled;

    public MaxComposite(int offset, double multiplier)
    {
        this.offset = offset;
        // The multiplier is an exponent: 0 gives gain 1 and 1 gives gain 2.
        this.gain = Math.pow(2.0, multiplier);
        // The plain max context is used when neither offset nor gain changes values, which avoids
        // per-entry arithmetic.
        this.scaled = offset != 0.0 || gain != 1.0;
    }

    @Override
    protected CompositeContext newContext()
    {
        return scaled ? new ScaledMaxContext() : new MaxContext();
    }

    private class MaxContext extends RgbCompositeContext
    {
        @Override
        protected void composePixels(int[] src, int srcStride, int[] dst, int dstStride)
        {
            int height = src.length / srcStride;
            // Rows come from the source; only the narrower stride is composed, so extra
            // destination entries per row stay as they are.
            int minStride = Math.min(srcStride, dstStride);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < minStride; x++)
                {
                    int sv = src[y * srcStride + x];
                    int dv = dst[y * dstStride + x];
                    dst[y * dstStride + x] = sv > dv ? sv : dv;
                }
        }
    }

    private class ScaledMaxContext extends RgbCompositeContext
    {
        @Override
        protected void composePixels(int[] src, int srcStride, int[] dst, int dstStride)
        {
            int height = src.length / srcStride;
            int minStride = Math.min(srcStride, dstStride);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < minStride; x++)
                {
                    int sv = src[y * srcStride + x];
                    int dv = dst[y * dstStride + x];
                    // Rounds and then clamps, e.g. 100 with gain 2 and offset 10 gives 210, and
                    // 200 gives 410, which becomes 255.
                    sv = (int) (sv * gain + offset + 0.5);
                    sv = sv > 0 ? sv < 255 ? sv : 255 : 0; // Clamping to [ 0..255 ]
                    dst[y * dstStride + x] = sv > dv ? sv : dv;
                }
        }
    }
}
