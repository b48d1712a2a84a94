package com.quatetix.mscope.viewer.component.measurement.grid;

/**
 * Grid spacing rules. A scale is the size of one screen pixel in micrometres; a spacing is in micrometres.
 */
public final class GridSpacing
{
    /** The default spacing aims at grid cells of about this many screen pixels. */
    static final int TARGET_PIXELS = 100;

    /** Grid lines are never drawn closer than this many screen pixels. */
    static final int MIN_PIXELS = 5;

    private GridSpacing()
    {
    }

    /**
     * The default spacing at a scale: the 1-2-5 step (1, 2, 5, 10, 20, 50 ... micrometres, at least 1) closest to
     * {@link #TARGET_PIXELS} screen pixels.
     *
     * @param scale micrometres per screen pixel
     * @return the spacing in micrometres
     */
    public static double defaultSpacing(double scale)
    {
        double target = TARGET_PIXELS * scale;
        if (!(target > 1))
        {
            return 1;
        }
        double decade = Math.pow(10, Math.floor(Math.log10(target)));
        double best = decade;
        for (double step : new double[] {1, 2, 5, 10})
        {
            double candidate = step * decade;
            if (Math.abs(Math.log(candidate / target)) < Math.abs(Math.log(best / target)))
            {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * The distance between two grid lines on the screen.
     *
     * @param scale micrometres per screen pixel
     * @param spacing the spacing in micrometres
     * @return the distance in whole screen pixels, at least {@link #MIN_PIXELS}
     */
    public static int toPixels(double scale, double spacing)
    {
        if (!(scale > 0))
        {
            return MIN_PIXELS;
        }
        return (int) Math.max(MIN_PIXELS, Math.round(spacing / scale));
    }
}
