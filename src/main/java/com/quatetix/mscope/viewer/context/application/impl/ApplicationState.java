package com.quatetix.mscope.viewer.context.application.impl;

/**
 * A saved state of the viewer: the application data (viewport grid and component layouts, an ApplicationDataMsg)
 * and the media data (media set, media of the viewports, component media states, a MediaDataMsg), each with
 * the version of its format.
 */
public interface ApplicationState {

    int getApplicationVersion();

    byte[] getApplicationData();

    int getMediaVersion();

    byte[] getMediaData();
}
