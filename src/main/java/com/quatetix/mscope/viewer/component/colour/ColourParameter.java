package com.quatetix.mscope.viewer.component.colour;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * The colour adjustments of a media in a display: gamma, brightness, contrast and the gains of the red, green and
 * blue channels (white balance). At their default values the image is shown as it is.
 */
public enum ColourParameter {
    GAMMA_CORRECTION, BRIGHTNESS_SHIFT, CONTRAST_FACTOR, RED_GAIN, GREEN_GAIN, BLUE_GAIN;

    /** The gamma (0.1 to 5): values above 1 brighten the mid tones. */
    public static final ParameterKeys.Entry<Float, ColourParameter> GAMMA =
        new DefaultParameterKeys.Entry<Float, ColourParameter>(GAMMA_CORRECTION, Float.valueOf(1f));

    /** The brightness shift (-1 to 1), a fraction of the full range added to each channel. */
    public static final ParameterKeys.Entry<Float, ColourParameter> BRIGHTNESS =
        new DefaultParameterKeys.Entry<Float, ColourParameter>(BRIGHTNESS_SHIFT, Float.valueOf(0f));

    /** The contrast factor (0 to 4) applied around the middle grey. */
    public static final ParameterKeys.Entry<Float, ColourParameter> CONTRAST =
        new DefaultParameterKeys.Entry<Float, ColourParameter>(CONTRAST_FACTOR, Float.valueOf(1f));

    /** The gain of the red channel. */
    public static final ParameterKeys.Entry<Float, ColourParameter> RED =
        new DefaultParameterKeys.Entry<Float, ColourParameter>(RED_GAIN, Float.valueOf(1f));

    /** The gain of the green channel. */
    public static final ParameterKeys.Entry<Float, ColourParameter> GREEN =
        new DefaultParameterKeys.Entry<Float, ColourParameter>(GREEN_GAIN, Float.valueOf(1f));

    /** The gain of the blue channel. */
    public static final ParameterKeys.Entry<Float, ColourParameter> BLUE =
        new DefaultParameterKeys.Entry<Float, ColourParameter>(BLUE_GAIN, Float.valueOf(1f));

    /** All parameters. */
    public static final ParameterSet<ColourParameter> ALL =
        new ParameterSetImpl<ColourParameter>(GAMMA, BRIGHTNESS, CONTRAST, RED, GREEN, BLUE);
}
