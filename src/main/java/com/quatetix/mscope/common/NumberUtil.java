package com.quatetix.mscope.common;

/**
 * Number helpers.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * @return {@code value} limited to the range [{@code min}, {@code max}]
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * @return {@code value} limited to the range [{@code min}, {@code max}]
     */
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Divides rounding up, so that {@code ceilDivide(size, tile)} is the number of tiles that cover {@code size}.
     *
     * @param dividend the number divided
     * @param divisor  the number to divide by, not 0
     * @return the quotient rounded towards positive infinity
     */
    public static int ceilDivide(int dividend, int divisor) {
        return -Math.floorDiv(-dividend, divisor);
    }
}
