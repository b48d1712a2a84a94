/*
 * Picks zoom levels and viewports of an ImageLayout from a target magnification, image size or
 * pixel length, and formats magnifications for display. Level choice goes through
 * SlideUtils.selectNearest over the layout's levels; when no level's scale is close enough to the
 * request, viewportRounded takes the level just below and rescales its viewport. SlideImage
 * layouts short-circuit to their first level, ignoring the requested magnification.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.imaging.slides.SlideUtils.RoundingMode;

/**
 * Useful methods for manipulating SlideLevels
 * 
 */
public class SlideLevelUtils {

    /**
     * Selects the layer whose magnification is closest with respect to the given rounding mode.
     * 
     * @param magnification to find the level for
     * @return the selected level
     */
    public static SlideZoomLevel levelForMagnification(double magnification, RoundingMode roundingMode, ImageLayout level) {
        // Divides by the slide's bottom magnification first; e.g. 20 against a bottom
        // magnification of 40 looks for scale 0.5.
        return levelFromList(relativeScale(magnification, level), roundingMode, level.getLevels());
    }

    public static SlideZoomLevel levelForSize(ImageSize imageSize, RoundingMode roundingMode, ImageLayout level) {
        SlideZoomLevel firstLevel = (SlideZoomLevel) level.getFirstLevel();
        // Requested size over the first level's size, times that level's scale; e.g. 500x400
        // against a 2000x1000 first level of scale 1 gives min(0.25, 0.4) = 0.25.
        return levelFromList(scaleRatio(imageSize, firstLevel.getSize()) * firstLevel.getScale(), roundingMode, level.getLevels());
    }

    /**
     * Selects the layer whose magnification is closest to the given magnification
     * 
     * @param magnification to find the level for
     * @return the selected level
     */
    public static SlideZoomLevel levelNearest(double magnification, RoundingMode roundingMode, ImageLayout level) {
        // Unlike levelForMagnification, the value is compared to level scales as given, without
        // dividing by the bottom magnification.
        return levelFromList(magnification, roundingMode, level.getLevels());
    }

    /**
     * Determines the scale of the given magnification relative to the slide's bottom magnification.
     * 
     * @param magnification to determine the relative scale for.
     * @return the relative scale of this magnification.
     */
    public static double relativeScale(double magnification, ImageLayout level) {
        // The bottom magnification must be nonzero for a finite result.
        return magnification / level.getSlide().getBottomMagnification(); //bottom magnification
    }

    private static SlideZoomLevel levelFromList(double magnification, RoundingMode roundingMode, Iterable<SlideZoomLevel> levels) {
        return SlideUtils.selectNearest(magnification, roundingMode, levels);
    }

    /**
     * Finds the block with the given block index
     * 
     * @param blockIndex the index of the block
     * @return the block or null if not found
     */
    public static Resolution findLayer(int blockIndex, ImageLayout level) {
        // Linear scan that returns the first block with a matching index.
        for (Resolution block : level.getBlocks()) {
            if (block.getIndex() == blockIndex) {
                return block;
            }
        }
        return null;
    }

    public static ImageSize nativeSize(ImageLayout level) {
        // The level closest to scale 1 is taken as the native image size.
        return levelNearest(1, RoundingMode.ROUND_TOWARDS_CLOSEST, level).getSize();
    }

    public static double scaleRatio(ImageSize first, ImageSize second) {
        // The smaller of the width and height ratios, so the first size fits inside the second,
        // floored at Double.MIN_VALUE so it is never zero.
        return Math.max(Math.min(((double) first.getWidth() / second.getWidth()), (double) first.getHeight() / second.getHeight()), Double.MIN_VALUE);

    }

    public static SlideViewport viewportForSize(ImageSize imageSize, ImageLayout level) {
        SlideZoomLevel firstLayer = levelForSize(imageSize, RoundingMode.ROUND_TOWARDS_TOP, level);

        // If the level fitting the size is magnified beyond scale 1, the level nearest scale 1 is
        // used instead.
        return (firstLayer.getScale() > 1) ? levelNearest(1, RoundingMode.ROUND_TOWARDS_TOP, level).toViewport() : firstLayer.toViewport();
    }

    //round to best sized viewport
    public static SlideViewport viewportFitting(ImageSize imageSize, Resolution position, MediaSource offset, ImageLayout level) {

        ImageSize original = level.getSlideSize();
        ImageSize scaledSize = MediaMath.scaleToFit(original, imageSize, offset);
        // Smaller axis ratio of fitted to original size; e.g. 4000x2000 fitted to 1000x400 gives
        // min(0.25, 0.2) = 0.2.
        double fittedRatio = Math.min(scaledSize.getWidth() / (double) original.getWidth(), scaledSize.getHeight() / (double) original.getHeight());
        return viewportAt(fittedRatio, level, position);
    }

    public static SlideViewport viewportFittingLength(int maxPixels, Resolution position, MediaSource offset, ImageLayout level) {

        ImageSize original = level.getSlideSize();

        double origRatio = original.getWidth() / (double) original.getHeight();
        // Bounding width per unit of original width, from the absolute cos and sin of offset and
        // the aspect ratio; e.g. 4000x2000 with cos 0 and sin 1 gives 0 + 1 / 2 = 0.5.
        double dimension = Math.abs(offset.cos) + (Math.abs(offset.sin) / (origRatio));

        dimension = maxPixels / dimension;
        // Continuing the example with maxPixels 1000: 1000 / 0.5 = 2000, and 2000 / 4000 gives
        // ratio 0.5.
        double ratio = (double) Math.round(dimension) / original.getWidth();
        return viewportAt(ratio, level, position);
    }

    public static SlideViewport viewportAt(double magnification, ImageLayout level, Resolution position) {
        return viewportAtWithTolerance(magnification, level, position, 0.01);
    }

    public static SlideViewport viewportAtWithTolerance(double magnification, ImageLayout level, Resolution position, double tolerance) {
        // The tolerance is never below 0.01, whatever is passed.
        double tol = Math.max(tolerance, 0.01);
        // A SlideImage layout always yields its first level's full viewport, whatever
        // magnification is asked for.
        if (level instanceof SlideImage) {
            return ((SlideZoomLevel) level.getFirstLevel()).toViewport();
        }
        SlideZoomLevel zoom = levelNearest(magnification, RoundingMode.ROUND_TOWARDS_CLOSEST, level);
        // The nearest level is used directly only if its scale is within the tolerance of the
        // request.
        if (SlideUtils.approxEqualWithin(magnification, zoom.getScale(), tol)) {
            return level.viewportFor(zoom, position);
        }
        //round the estimated layer
        return viewportRounded(magnification, level, position);
    }

    public static SlideViewport viewportRounded(double magnification, ImageLayout level, Resolution layer) {
        // Starts from the level at or below the request, then scales by the remainder; e.g. a
        // request of 0.3 over a base scale of 0.25 rescales by 1.2.
        SlideViewport baseViewport = level.viewportFor(levelNearest(magnification, RoundingMode.ROUND_TOWARDS_BOTTOM, level), layer);
        double scale = Math.max(magnification / baseViewport.getScale(), Double.MIN_VALUE);
        return VirtualSlideFactory.rescale(scale, baseViewport);
    }

    public static ImageLayer zoomViewport(double magnification, ImageLayer baseViewport) {
        return zoomViewportWithTolerance(magnification, baseViewport, 0.01);
    }

    public static ImageLayer zoomViewportWithTolerance(double magnification, ImageLayer baseViewport, double tolerance) {
        double tol = Math.max(tolerance, 0.01);
        ImageLayout level = baseViewport.getLevel();
        Resolution position = baseViewport.getResolution();

        // Keeps the existing viewport when its layout is a SlideImage or its scale is already
        // within tolerance, so no new viewport is built.
        if (level instanceof SlideImage) {
            return baseViewport;
        }
        if (SlideUtils.approxEqualWithin(magnification, baseViewport.getScale(), tol)) {
            return baseViewport;
        }
        return viewportAtWithTolerance(magnification, level, position, tol);
    }

    public static String formatMagnification(double magnification, ImageLayout level) {
        if (level.getMagnificationType() == MagnificationType.DIGITAL) {
            // Digital levels show a percentage with two decimals and trailing zeros stripped: 0.5
            // gives 50.00 then 50%, and 0.125 gives 12.50 then 12.5%.
            return String.format("%1.2f", magnification * 100).replaceFirst("\\.?0+$", "") + "%";
        }

        SlideZoomLevel zoomLevel = (SlideZoomLevel) level.getFirstLevel();
        // Other levels multiply by the first level's pixel size over its scale; e.g. magnification
        // 0.5 with pixel size 40 and scale 1 gives 20X.
        return String.format("%1.2f", magnification * (zoomLevel.getPixelSize() / zoomLevel.getScale())).replaceFirst("\\.?0+$", "") + "X";
    }
}
