package com.quatetix.mscope.viewer.component.subimages;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import com.quatetix.mscope.common.media.SubImageType;

import java.awt.Image;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of the sub-images (label, macro) of a slide: the images loaded so far, by type, in the order of
 * the types.
 */
public enum SubImagesParameter {
    IMAGES;

    /** The sub-images loaded, by type (sorted by type); empty until loaded. */
    public static final ParameterKeys.Entry<Map<SubImageType, Image>, SubImagesParameter> SUB_IMAGES =
        new DefaultParameterKeys.Entry<Map<SubImageType, Image>, SubImagesParameter>(IMAGES,
            Collections.unmodifiableSortedMap(new TreeMap<SubImageType, Image>(Comparator.nullsFirst(Comparator.<SubImageType>naturalOrder()))));

    /** All parameters. */
    public static final ParameterSet<SubImagesParameter> DESCRIPTOR =
        new ParameterSetImpl<SubImagesParameter>(SUB_IMAGES);
}
