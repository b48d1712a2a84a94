package com.quatetix.mscope.imaging.slides;

import viewer.display.SlideViewport;

public class SlideUtils {

  /**
   * Orders summaries by scale, largest first.
   */
  public static int compareByPosition(SlideSummary other, SlideSummary compare) {
    return compareValues(other.getScale(), compare.getScale());
  }

  /**
   * Descending order: compareValues(2.0, 1.0) returns a negative number, so 2.0 sorts first.
   * Because Double.compareTo ranks NaN highest, NaN also sorts first.
   */
  public static int compareValues(double value1, double value2) {
    Double v1 = Double.valueOf(value1);
    Double v2 = Double.valueOf(value2);
    // Reversed order, so that larger values sort first.
    // Use v2.compareTo(v1) in order to flip the sort.
    return v2.compareTo(v1);
  }

  /**
   * Sorts by zoom scale, largest first, then by resolution index ascending. Scales are compared
   * exactly, not with approxEqual.
   */
  public static int compareSlides(SlideViewport slide1, SlideViewport slide2) {
    // Larger zooms are first in the sort.
    if (slide1.getZoom().getScale() != slide2.getZoom().getScale()) {
      return compareValues(slide1.getZoom().getScale(), slide2.getZoom().getScale());
    }
    return slide1.getResolution().getIndex() - slide2.getResolution().getIndex();
  }

  /**
   * Expects the slides in descending scale order, as compareValues sorts them; the walk stops at
   * the first slide below the target. A match within 1% is returned before any rounding. An empty
   * iterable gives null in every mode.
   */
  public static <T extends SlideSummary> T selectNearest(double targetPosition,
      RoundingMode round, Iterable<T> slides) {
    T lastSlide = null;

    for (T slide : slides) {
      double slidePosition = slide.getScale();

      // An approximately equal position is returned directly.
      if (SlideUtils.approxEqual(slidePosition, targetPosition)) {
        return slide;
      }

      // The first slide below the target: lastSlide is the neighbour above it, or null if the
      // target is above every slide.
      if (targetPosition > slidePosition) {
        switch (round) {
          case ROUND_NOTHING:
            return null;

          case ROUND_DOWNWARDS_TOWARDS_BOTTOM:
            return lastSlide;

          case ROUND_UPWARDS_TOWARDS_TOP:
            return slide;

          // Ties go to lastSlide, the larger scale. Example: target 1.5 between 2.0 and 1.0 gives
          // two deltas of 0.5, so the 2.0 slide is returned.
          case ROUND_TOWARDS_CLOSEST:
            if (lastSlide != null) {
              double deltaCurrent =  Math.abs(targetPosition - lastSlide.getScale());
              double deltaNext =  Math.abs(targetPosition - slidePosition);
              if (deltaNext < deltaCurrent) {
                return slide;
              } else {
                return lastSlide;
              }
            } else {
              return slide;
            }
          case ROUND_TOWARDS_BOTTOM:
            if (lastSlide != null) {
              return lastSlide;
            }
            return slide;

          // Falls through to the default.
          case ROUND_TOWARDS_TOP:

          default:
            return slide;
        }
      }

      lastSlide = slide;
    }

    // Every slide is above the target, so lastSlide is the smallest one, or null if there were no
    // slides.
    switch (round) {
      case ROUND_NOTHING:
      case ROUND_UPWARDS_TOWARDS_TOP:
        return null;

      case ROUND_TOWARDS_BOTTOM:
      case ROUND_TOWARDS_CLOSEST:
      case ROUND_TOWARDS_TOP:
      case ROUND_DOWNWARDS_TOWARDS_BOTTOM:

      default:
        return lastSlide;
    }
  }

  /**
   * Checks if two numbers are almost equal, using a 99% similarity threshold.
   *
   * @see #approxEqualWithin(double, double, double) for more information about almost equality.
   *
   * @param num1 the first number
   * @param num2 the second number
   * @return true if the numbers are relatively equal
   */
  public static boolean approxEqual(double num1, double num2) {
      // Example: 100 and 100.9 match, because 1 - 100 / 100.9 ≈ 0.0089 < 0.01.
      return relativelyEqual(num1, num2, 0.01);
  }

  public static boolean approxEqualWithin(double num1, double num2, double precision) {
      return relativelyEqual(num1, num2, precision);
  }

  /**
   * Checks if two numbers are almost equal.
   *
   * Equality is determined by the difference between numbers relative to their magnitude. For example, 10 and
   * 10.3 would be almost equal within a 3% precision, but not almost equal within a 1% precision.
   *
   * On the other hand, 0.1 and 0.3 are almost equal within a 67% precision, but not almost equal within an 66%
   * precision. This is due to the fact that small numbers are far removed in magnitude from larger numbers, and
   * changes in precision scale as such.
   *
   * @param num1 the first number
   * @param num2 the second number
   * @param precision the percent of magnitude that determines equality (0..1)
   * @return true if the numbers are relatively equal
   */
  public static boolean relativelyEqual(double num1, double num2, double precision) {
      // Zero only equals zero exactly, and NaN never matches. The ratio is taken against num2, so
      // swapping the arguments can change the result near the threshold: 1.0 and 0.99 pass at
      // 0.0101 in this order but fail when swapped.
      return num1 == num2 || num1 != 0 && num2 != 0 && Math.abs(1 - num1 / num2) < precision;
  }

  /**
   * How a slide is selected when no slide matches the target position. "Preceding" and "following" refer to
   * the iteration order of the slides.
   */
  public enum RoundingMode {

    /**
     * Only return a slide whose position matches the target.
     */
    ROUND_NOTHING,

    /**
     * Return the slide with the closest position.
     */
    ROUND_TOWARDS_CLOSEST,

    /**
     * Return the slide preceding the target, or the following one if there is none.
     */
    ROUND_TOWARDS_BOTTOM,

    /**
     * Return the slide preceding the target, or null if there is none.
     */
    ROUND_DOWNWARDS_TOWARDS_BOTTOM,

    /**
     * Return the slide following the target, or the last slide if there is none.
     */
    ROUND_TOWARDS_TOP,

    /**
     * Return the slide following the target, or null if there is none.
     */
    ROUND_UPWARDS_TOWARDS_TOP

  }

}
