package com.quatetix.mscope.viewer.component.navigation.zoom;

/**
 * The zoom slider of the navigation tool: logarithmic, {@link #STEPS_PER_DOUBLING} slider values for each
 * doubling of the magnification, so that equal moves of the slider zoom by equal factors.
 */
public class DefaultZoomSliderDescriptor implements ZoomSliderDescriptor
{
    /** Slider values per doubling of the magnification. */
    static final int STEPS_PER_DOUBLING = 20;

    /** Room, in slider values, beyond the lowest and the highest zoom level (half a doubling). */
    static final int PADDING = STEPS_PER_DOUBLING / 2;

    private final boolean vertical;

    /**
     * @param vertical whether the slider stands vertically
     */
    public DefaultZoomSliderDescriptor(boolean vertical)
    {
        this.vertical = vertical;
    }

    @Override
    public int fromResolution(double magnification)
    {
        if (!(magnification > 0))
        {
            throw new IllegalArgumentException("Not a magnification: " + magnification);
        }
        return (int) Math.round(Math.log(magnification) / Math.log(2) * STEPS_PER_DOUBLING);
    }

    @Override
    public double toResolution(int sliderValue)
    {
        return Math.pow(2, (double) sliderValue / STEPS_PER_DOUBLING);
    }

    @Override
    public int getMinimumPadding()
    {
        return PADDING;
    }

    @Override
    public int getMaximumPadding()
    {
        return PADDING;
    }

    @Override
    public boolean isVertical()
    {
        return vertical;
    }
}
