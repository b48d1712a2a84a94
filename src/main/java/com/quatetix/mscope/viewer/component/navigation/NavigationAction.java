/*
 * Enumerates the viewer's navigation commands and pairs each with an action context. Commands that
 * take no argument get a SimpleActionContext. The rest get a LocatedActionContext typed with their
 * argument, such as a relative location, a magnification value, bounds or a viewport. ACTIONS
 * wraps every context into one action set. The ACTION_GROUP lists are unmodifiable selections of
 * the contexts by purpose. The static fields are initialized after the enum constants and in
 * textual order, which is why each list comes after the contexts it names.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.SlideViewport;
import viewer.display.ZoomLevel;
import viewer.display.Resolution;
import viewer.display.ActionEntry;
import viewer.display.LocatedAction;
import viewer.display.ActionSet;
import viewer.display.ActionContext;
import viewer.display.SimpleActionContext;
import viewer.display.GenericActionContext;
import viewer.display.LocatedActionContext;
import viewer.display.Quadruple;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Thirty-eight commands in all. Each one has exactly one context constant below and appears
 * exactly once in ACTIONS.
 */
public enum NavigationAction
{
    /**
     * Movement commands. The four directions take no argument, while the centering commands are
     * typed with a location or a size.
     */
    MOVE_UP,
    MOVE_LEFT,
    MOVE_DOWN,
    MOVE_RIGHT,
    MOVE_CANVAS_CENTER_TO,
    MOVE_CANVAS_CENTER_BY,
    MOVE_IMAGE_CENTER_TO,
    /**
     * ROTATE is typed with a MediaSource. The increment and decrement variants take no argument.
     */
    ROTATE,
    ROTATION_INCR,
    ROTATION_DECR,

    /**
     * Zoom commands. The plain forms take no argument, and the AT_LOCATION forms are typed with a
     * MediaOrigin.
     */
    TOGGLE_BOTTOM_ZOOM,

    ZOOM_IN,
    ZOOM_IN_AT_LOCATION,
    ZOOM_OUT,
    ZOOM_OUT_AT_LOCATION,

    ZOOM_IN_TO_LAYER,
    ZOOM_IN_TO_LAYER_AT_LOCATION,
    ZOOM_OUT_TO_LAYER,
    ZOOM_OUT_TO_LAYER_AT_LOCATION,

    /**
     * The magnification commands take a ZoomLevel or a Double.
     */
    ZOOM_TO_BOTTOM,
    ZOOM_TO_MAGNIFICATION_LEVEL,
    ZOOM_TO_MAGNIFICATION_INDEX,
    ZOOM_TO_MAGNIFICATION,
    ZOOM_TO_FIT_SLIDE,
    ZOOM_TO_FIT_WIDTH,

    TOGGLE_ZOOM_TO_FIT_SLIDE,

    /**
     * Z-level commands. The above and below steps take no argument. Z_LEVEL is typed with a
     * Resolution and Z_LEVEL_INDEX with an Integer.
     */
    Z_LEVEL_ABOVE,
    Z_LEVEL_BELOW,
    Z_LEVEL,
    Z_LEVEL_INDEX,

    /**
     * ROI commands are typed with Bounds. The raw-state command takes a four-part tuple.
     */
    NAVIGATE_TO_CANVAS_ROI,
    NAVIGATE_TO_EXACT_CANVAS_ROI,
    NAVIGATE_TO_IMAGE_ROI,
    NAVIGATE_TO_RAW_STATE,

    /**
     * SET_VIEWPORT is typed with an ImageSize and NAVIGATE_TO_LAYER with a SlideViewport. The
     * history steps take no argument.
     */
    SET_VIEWPORT,
    NAVIGATE_TO_LAYER,
    HISTORY_BACKWARDS,
    HISTORY_FORWARDS;

    /**
     * A context with no argument type. Each such context is wrapped in an ActionEntry in ACTIONS.
     */
    public static final ActionContext<NavigationAction> UP_ACTION =
        new SimpleActionContext<NavigationAction>(
        MOVE_UP);

    public static final ActionContext<NavigationAction> DOWN_ACTION =
        new SimpleActionContext<NavigationAction>(
            MOVE_DOWN);

    public static final ActionContext<NavigationAction> LEFT_ACTION =
        new SimpleActionContext<NavigationAction>(
            MOVE_LEFT);

    public static final ActionContext<NavigationAction> RIGHT_ACTION =
        new SimpleActionContext<NavigationAction>(
            MOVE_RIGHT);

    /**
     * The first type argument of a located context is its argument type. Each such context is
     * wrapped in a LocatedAction with the same type arguments in ACTIONS.
     */
    public static final GenericActionContext<RelativeLocation,
                                              NavigationAction> CANVAS_CENTER_TO_ACTION =
        new LocatedActionContext<RelativeLocation, NavigationAction>(
            MOVE_CANVAS_CENTER_TO);

    /**
     * Typed with ImageSize, unlike the two centering-to contexts, which use RelativeLocation.
     */
    public static final GenericActionContext<com.quatetix.mscope.common.media.ImageSize,
                                                 NavigationAction> CANVAS_CENTER_BY_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.ImageSize, NavigationAction>(
            MOVE_CANVAS_CENTER_BY);

    public static final GenericActionContext<RelativeLocation,
                                              NavigationAction> IMAGE_CENTER_TO_ACTION =
        new LocatedActionContext<RelativeLocation, NavigationAction>(
            MOVE_IMAGE_CENTER_TO);

    public static final GenericActionContext<com.quatetix.mscope.common.media.MediaSource, NavigationAction> ROTATE_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.MediaSource, NavigationAction>(ROTATE);

    public static final ActionContext<NavigationAction> ROTATION_INCR_ACTION =
        new SimpleActionContext<NavigationAction>(ROTATION_INCR);

    public static final ActionContext<NavigationAction> ROTATION_DECR_ACTION =
        new SimpleActionContext<NavigationAction>(ROTATION_DECR);

    public static final ActionContext<NavigationAction> TOGGLE_BOTTOM_ZOOM_ACTION =
        new SimpleActionContext<NavigationAction>(
            TOGGLE_BOTTOM_ZOOM);

    public static final ActionContext<NavigationAction> ZOOM_IN_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_IN);

    /**
     * The four AT_LOCATION zoom contexts share the MediaOrigin argument type.
     */
    public static final GenericActionContext<com.quatetix.mscope.common.media.MediaOrigin,
                                                  NavigationAction> ZOOM_IN_AT_LOCATION_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.MediaOrigin, NavigationAction>(
            ZOOM_IN_AT_LOCATION);

    public static final ActionContext<NavigationAction> ZOOM_OUT_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_OUT);

    public static final GenericActionContext<com.quatetix.mscope.common.media.MediaOrigin,
                                                  NavigationAction> ZOOM_OUT_AT_LOCATION_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.MediaOrigin, NavigationAction>(
            ZOOM_OUT_AT_LOCATION);

    public static final ActionContext<NavigationAction> ZOOM_IN_TO_LAYER_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_IN_TO_LAYER);

    public static final GenericActionContext<com.quatetix.mscope.common.media.MediaOrigin,
                                                  NavigationAction> ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.MediaOrigin, NavigationAction>(
            ZOOM_IN_TO_LAYER_AT_LOCATION);

    public static final ActionContext<NavigationAction> ZOOM_OUT_TO_LAYER_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_OUT_TO_LAYER);

    public static final GenericActionContext<com.quatetix.mscope.common.media.MediaOrigin,
                                                  NavigationAction> ZOOM_OUT_TO_LAYER_AT_LOCATION_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.MediaOrigin, NavigationAction>(
            ZOOM_OUT_TO_LAYER_AT_LOCATION);

    public static final ActionContext<NavigationAction> ZOOM_TO_BOTTOM_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_TO_BOTTOM);

    public static final GenericActionContext<ZoomLevel,
                                                  NavigationAction> ZOOM_TO_MAGNIFICATION_LEVEL_ACTION =
        new LocatedActionContext<ZoomLevel, NavigationAction>(
            ZOOM_TO_MAGNIFICATION_LEVEL);

    /**
     * The index and magnification contexts are both typed with Double, so the type alone does not
     * tell them apart.
     */
    public static final GenericActionContext<Double, NavigationAction> ZOOM_TO_MAGNIFICATION_INDEX_ACTION =
        new LocatedActionContext<Double, NavigationAction>(
            ZOOM_TO_MAGNIFICATION_INDEX);

    public static final GenericActionContext<Double, NavigationAction> ZOOM_TO_MAGNIFICATION_ACTION =
        new LocatedActionContext<Double, NavigationAction>(
            ZOOM_TO_MAGNIFICATION);

    public static final ActionContext<NavigationAction> ZOOM_TO_FIT_SLIDE_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_TO_FIT_SLIDE);

    public static final ActionContext<NavigationAction> ZOOM_TO_FIT_WIDTH_ACTION =
        new SimpleActionContext<NavigationAction>(
            ZOOM_TO_FIT_WIDTH);

    public static final ActionContext<NavigationAction>
        TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION =
        new SimpleActionContext<NavigationAction>(
            TOGGLE_ZOOM_TO_FIT_SLIDE);

    public static final ActionContext<NavigationAction>
        Z_LEVEL_ABOVE_ACTION =
        new SimpleActionContext<NavigationAction>(
            Z_LEVEL_ABOVE);

    public static final ActionContext<NavigationAction>
        Z_LEVEL_BELOW_ACTION =
        new SimpleActionContext<NavigationAction>(
            Z_LEVEL_BELOW);

    public static final GenericActionContext<Resolution, NavigationAction> Z_LEVEL_ACTION =
        new LocatedActionContext<Resolution, NavigationAction>(
            Z_LEVEL);

    /**
     * Typed with Integer. It appears in ACTIONS but in neither ACTION_GROUP_ALL nor
     * ACTION_GROUP_Z_LEVEL.
     */
    public static final GenericActionContext<Integer, NavigationAction> Z_LEVEL_INDEX_ACTION =
        new LocatedActionContext<Integer, NavigationAction>(
            Z_LEVEL_INDEX);

    public static final GenericActionContext<com.quatetix.mscope.common.media.Bounds,
                                                  NavigationAction> NAVIGATE_TO_EXACT_CANVAS_ROI_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.Bounds, NavigationAction>(
            NAVIGATE_TO_EXACT_CANVAS_ROI);

    public static final GenericActionContext<com.quatetix.mscope.common.media.Bounds,
                                                  NavigationAction> NAVIGATE_TO_CANVAS_ROI_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.Bounds, NavigationAction>(
            NAVIGATE_TO_CANVAS_ROI);

    public static final GenericActionContext<com.quatetix.mscope.common.media.Bounds,
                                                  NavigationAction> NAVIGATE_TO_IMAGE_ROI_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.Bounds, NavigationAction>(
            NAVIGATE_TO_IMAGE_ROI);

    /**
     * The tuple's four parts are typed, in order, as RelativeLocation, Double, MediaSource and
     * Integer.
     */
    public static final GenericActionContext<Quadruple<RelativeLocation,
                                                        Double,
                                                        com.quatetix.mscope.common.media.MediaSource,
                                                        Integer>,
                                                  NavigationAction> NAVIGATE_TO_RAW_STATE_ACTION =
        new LocatedActionContext<Quadruple<RelativeLocation,
            Double,
            com.quatetix.mscope.common.media.MediaSource,
            Integer>, NavigationAction>(NAVIGATE_TO_RAW_STATE);

    /**
     * SET_VIEWPORT is typed with an ImageSize and, like NAVIGATE_TO_LAYER below, appears only in
     * ACTIONS.
     */
    public static final GenericActionContext<com.quatetix.mscope.common.media.ImageSize,
                                                  NavigationAction>
        SET_VIEWPORT_ACTION =
        new LocatedActionContext<com.quatetix.mscope.common.media.ImageSize, NavigationAction>(
            SET_VIEWPORT);

    public static final GenericActionContext<SlideViewport,
                                                  NavigationAction> NAVIGATE_TO_LAYER_ACTION =
        new LocatedActionContext<SlideViewport, NavigationAction>(
            com.quatetix.mscope.viewer.component.navigation.NavigationAction.NAVIGATE_TO_LAYER);

    public static final ActionContext<NavigationAction> HISTORY_BACKWARDS_ACTION =
        new SimpleActionContext<NavigationAction>(
            com.quatetix.mscope.viewer.component.navigation.NavigationAction.HISTORY_BACKWARDS);

    public static final ActionContext<NavigationAction> HISTORY_FORWARDS_ACTION =
        new SimpleActionContext<NavigationAction>(
            com.quatetix.mscope.viewer.component.navigation.NavigationAction.HISTORY_FORWARDS);

    /**
     * Registers all 38 contexts, each once, with Destroyable.NONE as the first argument. The order
     * differs slightly from the declarations: right comes before down and left, and the canvas ROI
     * precedes the exact canvas ROI. The wrapper type must match the context, with ActionEntry for
     * simple contexts and LocatedAction with identical type arguments for located ones. This field
     * must stay below every context it names, or it would receive nulls during static
     * initialization.
     */
    static final ActionSet<NavigationAction> ACTIONS =
        new ActionSet<NavigationAction>(
            Destroyable.NONE,
            new ActionEntry<NavigationAction>(
                UP_ACTION),
            new ActionEntry<NavigationAction>(
                RIGHT_ACTION),
            new ActionEntry<NavigationAction>(
                DOWN_ACTION),
            new ActionEntry<NavigationAction>(
                LEFT_ACTION),
            new LocatedAction<RelativeLocation,
                               NavigationAction>(
                CANVAS_CENTER_TO_ACTION),
            new LocatedAction<com.quatetix.mscope.common.media.ImageSize, NavigationAction>(
                CANVAS_CENTER_BY_ACTION),
            new LocatedAction<RelativeLocation,
                               NavigationAction>(
                IMAGE_CENTER_TO_ACTION),
            new LocatedAction<com.quatetix.mscope.common.media.MediaSource, NavigationAction>(
                ROTATE_ACTION),
            new ActionEntry<NavigationAction>(
                ROTATION_INCR_ACTION),
            new ActionEntry<NavigationAction>(
                ROTATION_DECR_ACTION),

            new ActionEntry<NavigationAction>(
                ZOOM_IN_ACTION),
            new LocatedAction<
                com.quatetix.mscope.common.media.MediaOrigin,
                               NavigationAction>(
                ZOOM_IN_AT_LOCATION_ACTION),

            new ActionEntry<NavigationAction>(
                ZOOM_OUT_ACTION),
            new LocatedAction<
                com.quatetix.mscope.common.media.MediaOrigin,
                               NavigationAction>(
                ZOOM_OUT_AT_LOCATION_ACTION),

            new ActionEntry<NavigationAction>(
                ZOOM_IN_TO_LAYER_ACTION),
            new LocatedAction<
                com.quatetix.mscope.common.media.MediaOrigin,
                               NavigationAction>(
                ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION),

            new ActionEntry<NavigationAction>(
                ZOOM_OUT_TO_LAYER_ACTION),
            new LocatedAction<
                com.quatetix.mscope.common.media.MediaOrigin,
                               NavigationAction>(
                ZOOM_OUT_TO_LAYER_AT_LOCATION_ACTION),

            new ActionEntry<NavigationAction>(
                ZOOM_TO_BOTTOM_ACTION),

            new ActionEntry<NavigationAction>(
                TOGGLE_BOTTOM_ZOOM_ACTION),
            new LocatedAction<ZoomLevel,
                               NavigationAction>(
                ZOOM_TO_MAGNIFICATION_LEVEL_ACTION),
            new LocatedAction<Double, NavigationAction>(
                ZOOM_TO_MAGNIFICATION_INDEX_ACTION),
            new LocatedAction<Double, NavigationAction>(
                ZOOM_TO_MAGNIFICATION_ACTION),
            new ActionEntry<NavigationAction>(
                ZOOM_TO_FIT_SLIDE_ACTION),
            new ActionEntry<NavigationAction>(
                ZOOM_TO_FIT_WIDTH_ACTION),

            new ActionEntry<NavigationAction>(
                TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION),

            new ActionEntry<NavigationAction>(
                Z_LEVEL_ABOVE_ACTION),
            new ActionEntry<NavigationAction>(
                Z_LEVEL_BELOW_ACTION),
            new LocatedAction<Resolution, NavigationAction>(
                Z_LEVEL_ACTION),
            new LocatedAction<Integer, NavigationAction>(
                Z_LEVEL_INDEX_ACTION),

            new LocatedAction<
                com.quatetix.mscope.common.media.Bounds,
                               NavigationAction>(
                NAVIGATE_TO_CANVAS_ROI_ACTION),
            new LocatedAction<
                com.quatetix.mscope.common.media.Bounds,
                               NavigationAction>(
                NAVIGATE_TO_EXACT_CANVAS_ROI_ACTION),
            new LocatedAction<
                com.quatetix.mscope.common.media.Bounds,
                               NavigationAction>(
                NAVIGATE_TO_IMAGE_ROI_ACTION),
            new LocatedAction<
                Quadruple<RelativeLocation, Double, com
                    .quatetix.mscope.common.media.MediaSource, Integer>,
                NavigationAction>(
                NAVIGATE_TO_RAW_STATE_ACTION),

            new LocatedAction<
                com.quatetix.mscope.common.media.ImageSize,
                NavigationAction>(
                SET_VIEWPORT_ACTION),
            new LocatedAction<SlideViewport,
                               NavigationAction>(
                NAVIGATE_TO_LAYER_ACTION),
            new ActionEntry<NavigationAction>(
                HISTORY_BACKWARDS_ACTION),
            new ActionEntry<NavigationAction>(
                HISTORY_FORWARDS_ACTION));

    /**
     * Thirty-three contexts in an unmodifiable list. Adding or setting elements throws
     * UnsupportedOperationException. It omits five that ACTIONS includes: rotation increment and
     * decrement, Z-level index, set viewport and navigate to layer.
     */
    public static final List<ActionContext<NavigationAction>> ACTION_GROUP_ALL =
        Collections.unmodifiableList(
            Arrays.<ActionContext<NavigationAction>>asList(
                UP_ACTION,
                LEFT_ACTION,
                DOWN_ACTION,
                RIGHT_ACTION,
                CANVAS_CENTER_TO_ACTION,
                CANVAS_CENTER_BY_ACTION,
                IMAGE_CENTER_TO_ACTION,
                ROTATE_ACTION,
                TOGGLE_BOTTOM_ZOOM_ACTION,
                ZOOM_IN_ACTION,
                ZOOM_IN_AT_LOCATION_ACTION,
                ZOOM_OUT_ACTION,
                ZOOM_OUT_AT_LOCATION_ACTION,
                ZOOM_IN_TO_LAYER_ACTION,
                ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION,
                ZOOM_OUT_TO_LAYER_ACTION,
                ZOOM_OUT_TO_LAYER_AT_LOCATION_ACTION,
                ZOOM_TO_BOTTOM_ACTION,
                ZOOM_TO_MAGNIFICATION_LEVEL_ACTION,
                ZOOM_TO_MAGNIFICATION_INDEX_ACTION,
                ZOOM_TO_MAGNIFICATION_ACTION,
                ZOOM_TO_FIT_SLIDE_ACTION,
                ZOOM_TO_FIT_WIDTH_ACTION,
                TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION,
                Z_LEVEL_ABOVE_ACTION,
                Z_LEVEL_BELOW_ACTION,
                Z_LEVEL_ACTION,
                NAVIGATE_TO_CANVAS_ROI_ACTION,
                NAVIGATE_TO_EXACT_CANVAS_ROI_ACTION,
                NAVIGATE_TO_IMAGE_ROI_ACTION,
                NAVIGATE_TO_RAW_STATE_ACTION,
                HISTORY_BACKWARDS_ACTION,
                HISTORY_FORWARDS_ACTION));

    /**
     * Eight contexts: the four directions, the three centering commands and ROTATE. The rotation
     * step contexts are not included.
     */
    public static final List<ActionContext<NavigationAction>> ACTION_GROUP_MOVE =
        Collections.unmodifiableList(
            Arrays.<ActionContext<NavigationAction>>asList(
                UP_ACTION,
                LEFT_ACTION,
                DOWN_ACTION,
                RIGHT_ACTION,
                CANVAS_CENTER_TO_ACTION,
                CANVAS_CENTER_BY_ACTION,
                IMAGE_CENTER_TO_ACTION,
                ROTATE_ACTION));

    /**
     * Sixteen zoom contexts, from the bottom-zoom toggle through the fit-to-slide toggle, in the
     * same order as ACTION_GROUP_ALL.
     */
    public static final List<ActionContext<NavigationAction>> ACTION_GROUP_ZOOM =
        Collections.unmodifiableList(
            Arrays.<ActionContext<NavigationAction>>asList(
                TOGGLE_BOTTOM_ZOOM_ACTION,
                ZOOM_IN_ACTION,
                ZOOM_IN_AT_LOCATION_ACTION,
                ZOOM_OUT_ACTION,
                ZOOM_OUT_AT_LOCATION_ACTION,
                ZOOM_IN_TO_LAYER_ACTION,
                ZOOM_IN_TO_LAYER_AT_LOCATION_ACTION,
                ZOOM_OUT_TO_LAYER_ACTION,
                ZOOM_OUT_TO_LAYER_AT_LOCATION_ACTION,
                ZOOM_TO_BOTTOM_ACTION,
                ZOOM_TO_MAGNIFICATION_LEVEL_ACTION,
                ZOOM_TO_MAGNIFICATION_INDEX_ACTION,
                ZOOM_TO_MAGNIFICATION_ACTION,
                ZOOM_TO_FIT_SLIDE_ACTION,
                ZOOM_TO_FIT_WIDTH_ACTION,
                TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION));

    /**
     * Three contexts. Z_LEVEL_INDEX_ACTION is not part of this group.
     */
    public static final List<ActionContext<NavigationAction>> ACTION_GROUP_Z_LEVEL =
        Collections.unmodifiableList(
            Arrays.<ActionContext<NavigationAction>>asList(
                Z_LEVEL_ABOVE_ACTION,
                Z_LEVEL_BELOW_ACTION,
                Z_LEVEL_ACTION));

    /**
     * Four contexts: the three ROI navigations and the raw-state navigation.
     */
    public static final List<ActionContext<NavigationAction>> ACTION_GROUP_NAVIGATE =
        Collections.unmodifiableList(
            Arrays.<ActionContext<NavigationAction>>asList(
                NAVIGATE_TO_CANVAS_ROI_ACTION,
                NAVIGATE_TO_EXACT_CANVAS_ROI_ACTION,
                NAVIGATE_TO_IMAGE_ROI_ACTION,
                NAVIGATE_TO_RAW_STATE_ACTION));

    /**
     * Together with the move, zoom, z-level and navigate groups, this covers ACTION_GROUP_ALL
     * exactly: 8 + 16 + 3 + 4 + 2 = 33 contexts, with no overlap.
     */
    public static final List<ActionContext<NavigationAction>> ACTION_GROUP_HISTORY =
        Collections.unmodifiableList(
            Arrays.<ActionContext<NavigationAction>>asList(
                HISTORY_BACKWARDS_ACTION,
                HISTORY_FORWARDS_ACTION));
}
