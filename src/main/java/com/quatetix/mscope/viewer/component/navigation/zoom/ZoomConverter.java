package com.quatetix.mscope.viewer.component.navigation.zoom;

/**
 * Maps magnifications onto the integer values of a zoom slider, and gives the room the slider has beyond the
 * lowest and highest zoom level of an image.
 */
public interface ZoomConverter
{
    /**
     * @param magnification a magnification
     * @return its slider value
     */
    int fromResolution(double magnification);

    /**
     * @param sliderValue a slider value
     * @return its magnification
     */
    double toResolution(int sliderValue);

    /**
     * @return the slider values below the lowest zoom level
     */
    int getMinimumPadding();

    /**
     * @return the slider values above the highest zoom level
     */
    int getMaximumPadding();
}
