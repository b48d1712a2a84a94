/*
 * Names the navigation state keys and gives each a typed parameter entry with a default value. The
 * eight entries are collected into PARAMETERS. The DEFAULT constants are declared before the
 * entries, so they are already set when static initialization builds each entry. The NAVIGATED and
 * INITIAL entries are package-private, while the live-state entries are public.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ImageLayer;
import viewer.display.VirtualSlideFactory;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;
import viewer.display.DefaultParameterKeys;

import com.quatetix.mscope.common.media.RelativeLocation;

public enum NavigationParameter
{
    NAVIGATED,

    INITIAL_RMI,
    INITIAL_ZLEVEL_INDEX,
    INITIAL_CENTER,

    VIRTUAL_LAYER,
    CENTER,
    ROTATION,

    VIEWPORT;

    /**
     * Default value of INITIAL_RMI_PARAMETER.
     */
    public static final Double DEFAULT_RMI = 0.0;
    /**
     * Default value of INITIAL_ZLEVEL_INDEX_PARAMETER.
     */
    public static final Integer DEFAULT_ZLEVEL_INDEX = -1;
    /**
     * Center of the unit square, at half the width and half the height.
     */
    public static final RelativeLocation DEFAULT_CENTER_LOCATION =
        new RelativeLocation(0.5, 0.5);
    /**
     * DEFAULT_CENTER is the same instance, so INITIAL_CENTER_PARAMETER and CENTER_PARAMETER share
     * a single default object.
     */
    public static final RelativeLocation DEFAULT_CENTER =
        DEFAULT_CENTER_LOCATION;
    /**
     * Built with the no-argument ImageSize constructor and used as the default of
     * VIEWPORT_PARAMETER.
     */
    public static final com.quatetix.mscope.common.media.ImageSize DEFAULT_VIEWPORT = new
        com.quatetix.mscope.common.media.ImageSize();
    public static final com.quatetix.mscope.common.media.MediaSource DEFAULT_ROTATION =
        com.quatetix.mscope.common.media.MediaSource.NONE;

    /**
     * Starts as false until something stores true.
     */
    static final ParameterKeys.Entry<Boolean, NavigationParameter>
        NAVIGATED_PARAMETER =
        new DefaultParameterKeys.Entry<Boolean, NavigationParameter>(
            NAVIGATED, false);

    static final ParameterKeys.Entry<Double, NavigationParameter>
        INITIAL_RMI_PARAMETER =
        new DefaultParameterKeys.Entry<Double, NavigationParameter>(
            INITIAL_RMI, DEFAULT_RMI);
    static final ParameterKeys.Entry<RelativeLocation, NavigationParameter>
        INITIAL_CENTER_PARAMETER =
        new DefaultParameterKeys.Entry<RelativeLocation, NavigationParameter>(
            INITIAL_CENTER, DEFAULT_CENTER);
    static final ParameterKeys.Entry<Integer, NavigationParameter>
        INITIAL_ZLEVEL_INDEX_PARAMETER =
        new DefaultParameterKeys.Entry<Integer, NavigationParameter>(
            INITIAL_ZLEVEL_INDEX, DEFAULT_ZLEVEL_INDEX);

    /**
     * The default layer comes from VirtualSlideFactory.DEFAULT_LEVEL.
     */
    public static final ParameterKeys.Entry<ImageLayer, NavigationParameter>
        VIRTUAL_LAYER_PARAMETER =
        new DefaultParameterKeys.Entry<ImageLayer, NavigationParameter>(
            com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIRTUAL_LAYER, VirtualSlideFactory.DEFAULT_LEVEL);
    public static final ParameterKeys.Entry<RelativeLocation, NavigationParameter>
        CENTER_PARAMETER =
        new DefaultParameterKeys.Entry<RelativeLocation, NavigationParameter>(
            com.quatetix.mscope.viewer.component.navigation.NavigationParameter.CENTER, DEFAULT_CENTER);
    public static final ParameterKeys.Entry<com.quatetix.mscope.common.media.MediaSource, NavigationParameter>
        ROTATION_PARAMETER =
        new DefaultParameterKeys.Entry<com.quatetix.mscope.common.media.MediaSource, NavigationParameter>(
            com.quatetix.mscope.viewer.component.navigation.NavigationParameter.ROTATION, DEFAULT_ROTATION);
    public static final ParameterKeys.Entry<com.quatetix.mscope.common.media.ImageSize, NavigationParameter>
        VIEWPORT_PARAMETER =
        new DefaultParameterKeys.Entry<com.quatetix.mscope.common.media.ImageSize, NavigationParameter>(
            com.quatetix.mscope.viewer.component.navigation.NavigationParameter.VIEWPORT, DEFAULT_VIEWPORT);

    /**
     * One entry per enum constant, eight in all, listed in the enum's order. Each entry's type
     * fixes the value type stored under its key, for example Boolean for NAVIGATED and ImageSize
     * for VIEWPORT.
     */
    public static final ParameterSet<NavigationParameter> PARAMETERS =
        new ParameterSetImpl<NavigationParameter>(
            NAVIGATED_PARAMETER,
            INITIAL_RMI_PARAMETER,
            INITIAL_ZLEVEL_INDEX_PARAMETER,
            INITIAL_CENTER_PARAMETER,
            VIRTUAL_LAYER_PARAMETER,
            CENTER_PARAMETER,
            ROTATION_PARAMETER,
            VIEWPORT_PARAMETER);
}
