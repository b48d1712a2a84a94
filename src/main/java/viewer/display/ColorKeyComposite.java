package viewer.display;

import java.awt.Color;
import java.awt.CompositeContext;

/**
 * A composition rule that replaces the value of all pixels with the
 * corresponding value of the source pixel, as long as the key color is not
 * matched.
 */
public class ColorKeyComposite extends RgbComposite
{
    /**
     * Packed ARGB from the key color; only its low 24 RGB bits are compared, so the key's alpha
     * never affects matching.
     */
    private final int keyRgb;

    public ColorKeyComposite(final Color keyColor)
    {
        keyRgb = keyColor.getRGB();
    }

    protected RgbCompositeContext keyContext()
    {
        return new RgbCompositeContext()
        {
            @Override
            protected void composePixels(final int[] src, final int srcStride, final int[] dst, final int dstStride)
            {
                // Each stride-sized group starts with three R, G, B entries that are packed and
                // compared against the key's RGB bits.
                final int height = src.length / srcStride;
                for (int y = 0; y < height; y++)
                    if (((src[y * srcStride] << 16) | (src[y * srcStride + 1] << 8) | src[y * srcStride + 2]) != (keyRgb & 0xFFFFFF))
                    {
                        dst[y * dstStride] = src[y * srcStride];
                        dst[y * dstStride + 1] = src[y * srcStride + 1];
                        dst[y * dstStride + 2] = src[y * srcStride + 2];
                        // Non-key pixels become fully opaque whatever the source alpha was; key
                        // pixels only get alpha 0 and keep their destination colour.
                        dst[y * dstStride + 3] = 255;
                    }
                    else
                        dst[y * dstStride + 3] = 0;
            }
        };
    }

    @Override
    protected CompositeContext newContext()
    {
        return keyContext();
    }
}
