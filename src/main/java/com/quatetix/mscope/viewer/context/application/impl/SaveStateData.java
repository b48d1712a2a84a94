package com.quatetix.mscope.viewer.context.application.impl;

/**
 * A state of the viewer as the viewer serialized it.
 */
public class SaveStateData implements ApplicationState {

    private final int applicationVersion;
    private final byte[] applicationData;
    private final int mediaVersion;
    private final byte[] mediaData;

    public SaveStateData(int applicationVersion, byte[] applicationData, int mediaVersion, byte[] mediaData) {
        this.applicationVersion = applicationVersion;
        this.applicationData = applicationData;
        this.mediaVersion = mediaVersion;
        this.mediaData = mediaData;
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
