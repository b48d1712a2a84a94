package com.quatetix.mscope.viewer.context.application.impl;

import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;

/**
 * A state of the viewer as the viewer state service keeps it.
 */
public class RemoteApplicationState implements ApplicationState {

    private final ViewerState viewerState;

    public RemoteApplicationState(ViewerState viewerState) {
        this.viewerState = viewerState;
    }

    @Override
    public int getApplicationVersion() {
        return viewerState.getApplicationVersion();
    }

    @Override
    public byte[] getApplicationData() {
        return viewerState.getApplicationData();
    }

    @Override
    public int getMediaVersion() {
        return viewerState.getMediaVersion();
    }

    @Override
    public byte[] getMediaData() {
        return viewerState.getMediaData();
    }
}
