package com.quatetix.mscope.viewer.component;

/**
 * Orders of the named parts of the image displays: the overlays and filters of the main display and of the
 * thumbnail map (painted in that order, later ones on top; unnamed ones follow in the order they are added),
 * and the initial view policies tried for slides and documents (the first that matches wins; "user" stands for
 * the policy chosen in the viewer configuration).
 */
public final class ViewConstants {

    /** Overlays of the main display, from bottom to top. */
    public static final String[] IMAGE_SETTINGS = {
            "attributes", "grid", "tape", "tapeEnds", "anchor", "hotEdges", "sidebuttons", "scale"
    };

    /** Filters of the main display: applied in the order they are added. */
    public static final String[] OVERLAY_SETTINGS = {};

    /** Overlays of the thumbnail map, from bottom to top: the viewed segments, then the viewport frame. */
    public static final String[] MAP_WIDTH = {"segments", "position"};

    /** Filters of the thumbnail map: applied in the order they are added. */
    public static final String[] MAP_HEIGHT = {};

    /** Initial views of a slide: a restored view, the annotations to show, the configured one, the deepest. */
    public static final String[] DEFAULT_SLIDE_POLICIES = {"saved", "annotations", "user", "deepest"};

    /** Initial views of a document: a restored view, the configured one, the top of the page at full width. */
    public static final String[] DEFAULT_DOCUMENT_POLICIES = {"saved", "user", "top"};

    private ViewConstants() {
    }
}
