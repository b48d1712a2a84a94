package com.quatetix.mscope.media.comm.client.service.viewerstate;

/**
 * A saved state of the viewer as the viewer state service keeps it: title, description, thumbnail and the
 * serialized application and media data (ApplicationDataMsg and MediaDataMsg of the given versions).
 */
public interface ViewerState {

    /** No state: what the API without a service answers. */
    ViewerState NO_VIEWER_STATE = new ViewerStateImpl(null, "", "", new byte[0], 0, new byte[0], 0, new byte[0]);

    /**
     * @return the id the service gave the state, null when not saved yet
     */
    Integer getId();

    String getTitle();

    String getDescription();

    /**
     * @return when the state was first saved, in milliseconds since the epoch
     */
    long getCreationDate();

    /**
     * @return when the state was last saved, in milliseconds since the epoch
     */
    long getModificationDate();

    /**
     * @return a JPEG thumbnail of the viewer
     */
    byte[] getThumbnail();

    int getApplicationVersion();

    byte[] getApplicationData();

    int getMediaVersion();

    byte[] getMediaData();
}
