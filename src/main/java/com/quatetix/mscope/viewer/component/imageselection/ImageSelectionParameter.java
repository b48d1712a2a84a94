package com.quatetix.mscope.viewer.component.imageselection;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The selection of the images (channels) of a multi-image slide in a display: which images are shown, in which
 * order (the last on top), and the opacity, brightness and contrast of each, by image index.
 */
public enum ImageSelectionParameter {
    IMAGE_ORDER_LIST, ACTIVE_IMAGES, IMAGE_OPACITY, IMAGE_BRIGHTNESS, IMAGE_CONTRAST;

    /** The image indexes in drawing order. */
    public static final ParameterKeys.Entry<List<Integer>, ImageSelectionParameter> ORDER =
        new DefaultParameterKeys.Entry<List<Integer>, ImageSelectionParameter>(IMAGE_ORDER_LIST,
            Collections.<Integer>emptyList());

    /** The indexes of the images shown. */
    public static final ParameterKeys.Entry<Set<Integer>, ImageSelectionParameter> ACTIVE =
        new DefaultParameterKeys.Entry<Set<Integer>, ImageSelectionParameter>(ACTIVE_IMAGES,
            Collections.<Integer>emptySortedSet());

    /** The opacity (0 to 1) of each image, by index. */
    public static final ParameterKeys.Entry<Map<Integer, Double>, ImageSelectionParameter> OPACITY =
        new DefaultParameterKeys.Entry<Map<Integer, Double>, ImageSelectionParameter>(IMAGE_OPACITY,
            Collections.<Integer, Double>emptySortedMap());

    /** The brightness shift (-255 to 255) of each image, by index. */
    public static final ParameterKeys.Entry<Map<Integer, Integer>, ImageSelectionParameter> BRIGHTNESS =
        new DefaultParameterKeys.Entry<Map<Integer, Integer>, ImageSelectionParameter>(IMAGE_BRIGHTNESS,
            Collections.<Integer, Integer>emptySortedMap());

    /** The contrast of each image as the base-2 logarithm of its scale factor (0 leaves it), by index. */
    public static final ParameterKeys.Entry<Map<Integer, Double>, ImageSelectionParameter> CONTRAST =
        new DefaultParameterKeys.Entry<Map<Integer, Double>, ImageSelectionParameter>(IMAGE_CONTRAST,
            Collections.<Integer, Double>emptySortedMap());

    /** All parameters. */
    public static final ParameterSet<ImageSelectionParameter> PARAMETERS =
        new ParameterSetImpl<ImageSelectionParameter>(ORDER, ACTIVE, OPACITY, BRIGHTNESS, CONTRAST);
}
