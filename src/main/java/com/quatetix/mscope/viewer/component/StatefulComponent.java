package com.quatetix.mscope.viewer.component;

/**
 * A component whose parameter models are saved in and restored from a viewer state.
 */
public interface StatefulComponent {

    /**
     * @return the application and display state, or {@link ApplicationState#EMPTY} when there is nothing to save
     */
    ApplicationState saveApplicationState();

    /**
     * @return the media and media display state, or {@link MediaState#EMPTY} when there is nothing to save
     */
    MediaState saveMediaState();

    /**
     * @param state a state from {@link #saveApplicationState()}
     */
    void restoreApplicationState(ApplicationState state);

    /**
     * @param state a state from {@link #saveMediaState()}
     */
    void restoreMediaState(MediaState state);
}
