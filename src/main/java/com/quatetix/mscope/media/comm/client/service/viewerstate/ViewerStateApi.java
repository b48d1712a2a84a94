package com.quatetix.mscope.media.comm.client.service.viewerstate;

import com.quatetix.mscope.common.http.DownloadException;

import java.io.IOException;

/**
 * Loads and saves viewer states on the server.
 */
public interface ViewerStateApi {

    /** The API of a viewer configured without a viewer state service: every answer is NO_VIEWER_STATE. */
    ViewerStateApi NO_VIEWER_STATE_API = new ViewerStateApi() {
        @Override
        public ViewerState getViewerState(int id) {
            return ViewerState.NO_VIEWER_STATE;
        }

        @Override
        public ViewerState saveViewerState(ViewerState state) {
            return ViewerState.NO_VIEWER_STATE;
        }
    };

    /**
     * @param id the id of a saved state
     * @return the state
     * @throws DownloadException when the server cannot be reached or refuses
     * @throws IOException       when the answer cannot be read
     */
    ViewerState getViewerState(int id) throws DownloadException, IOException;

    /**
     * Saves a state, as a new state when it has no id, else over the state of that id.
     *
     * @return the state as saved, with its id and dates
     * @see #getViewerState(int)
     */
    ViewerState saveViewerState(ViewerState state) throws DownloadException, IOException;
}
