package com.quatetix.mscope.viewer.context.application.impl.mediaset;

import viewer.display.ActionContext;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.MediaSetSource;
import viewer.display.SimpleActionContext;


/**
 * The actions on the media set of the viewer.
 */
public enum MediaSetAction {
    LOAD_MEDIA_SET,
    RELOAD_MEDIA_SET,
    TOGGLE_MEDIA_SET,
    BROWSE_MEDIA_SET,
    THUMBNAIL_ACTION;

    /** Loads the media set that a source names (a serialized media set of a saved state ...). */
    public static final GenericActionContext<MediaSetSource, MediaSetAction> DEFAULT =
            new EnumGenericContext<MediaSetSource, MediaSetAction>(LOAD_MEDIA_SET);

    /** Loads the media set again, with the media added to it meanwhile. */
    public static final ActionContext<MediaSetAction> MEDIA_SET = new SimpleActionContext<MediaSetAction>(RELOAD_MEDIA_SET);

    /** Shows or hides the media set. */
    public static final ActionContext<MediaSetAction> TOGGLE = new SimpleActionContext<MediaSetAction>(TOGGLE_MEDIA_SET);

    /** Opens the media set browser. */
    public static final ActionContext<MediaSetAction> BROWSE = new SimpleActionContext<MediaSetAction>(BROWSE_MEDIA_SET);

    /** The action of the button beside the thumbnails. */
    public static final ActionContext<MediaSetAction> THUMBNAIL_ACTIONS =
            new SimpleActionContext<MediaSetAction>(THUMBNAIL_ACTION);
}
