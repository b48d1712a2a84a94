package com.quatetix.mscope.viewer.component.magnifier;

import viewer.display.ImageLayout;
import viewer.display.ParameterReader;
import viewer.display.ZoomLevel;

/**
 * Chooses the zoom level that the magnifier shows.
 */
final class MagnifierUtils {

    private MagnifierUtils() {
    }

    /**
     * @param parameters the magnifier parameters (its magnification factor)
     * @param shown the zoom level of the display
     * @param layout the layout of the slide
     * @return the level of the slide with the smallest magnification that reaches the displayed magnification
     * times the factor; the most magnified level when none reaches it
     */
    static ZoomLevel resolveSlide(ParameterReader<MagnifierParameter> parameters, ZoomLevel shown, ImageLayout layout) {
        double target = shown.getScale() * parameters.get(MagnifierParameter.FACTOR_PARAMETER).doubleValue();
        ZoomLevel reaching = null;
        ZoomLevel highest = shown;
        for (ZoomLevel level : layout.getLevels()) {
            double magnification = level.getScale();
            if (magnification >= target && (reaching == null || magnification < reaching.getScale())) {
                reaching = level;
            }
            if (magnification > highest.getScale()) {
                highest = level;
            }
        }
        return reaching != null ? reaching : highest;
    }
}
