package com.quatetix.mscope.media.comm.client.service.viewerstate;

/**
 * An immutable viewer state.
 */
public class ViewerStateImpl implements ViewerState {

    private final Integer id;
    private final String title;
    private final String description;
    private final long creationDate;
    private final long modificationDate;
    private final byte[] thumbnail;
    private final int applicationVersion;
    private final byte[] applicationData;
    private final int mediaVersion;
    private final byte[] mediaData;

    /**
     * A state to save: the service sets the dates.
     *
     * @param id the id of the state to overwrite, null for a new state
     */
    public ViewerStateImpl(Integer id, String title, String description, byte[] thumbnail,
                           int applicationVersion, byte[] applicationData, int mediaVersion, byte[] mediaData) {
        this(id, title, description, 0L, 0L, thumbnail, applicationVersion, applicationData, mediaVersion,
                mediaData);
    }

    /**
     * A state as the service answers it.
     */
    public ViewerStateImpl(Integer id, String title, String description, long creationDate, long modificationDate,
                           byte[] thumbnail, int applicationVersion, byte[] applicationData, int mediaVersion,
                           byte[] mediaData) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.thumbnail = thumbnail;
        this.applicationVersion = applicationVersion;
        this.applicationData = applicationData;
        this.mediaVersion = mediaVersion;
        this.mediaData = mediaData;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getCreationDate() {
        return creationDate;
    }

    @Override
    public long getModificationDate() {
        return modificationDate;
    }

    @Override
    public byte[] getThumbnail() {
        return thumbnail;
    }

    @Override
    public int getApplicationVersion() {
        return applicationVersion;
    }

    @Override
    public byte[] getApplicationData() {
        return applicationData;
    }

    @Override
    public int getMediaVersion() {
        return mediaVersion;
    }

    @Override
    public byte[] getMediaData() {
        return mediaData;
    }
}
