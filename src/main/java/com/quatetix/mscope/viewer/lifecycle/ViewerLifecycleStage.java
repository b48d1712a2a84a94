package com.quatetix.mscope.viewer.lifecycle;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;

/**
 * The stages of the viewer's start, in their order: the viewer lifecycle starts the steps of its plugins stage after
 * stage, and stops them in reverse.
 */
public enum ViewerLifecycleStage implements LifecycleStage<ViewerLifecycleStage> {
    /** Before anything else: error handling, memory. */
    BIGBANG,
    /** The configuration (applet parameters) and the texts. */
    CONFIGURATION_SETUP,
    /** The resource (image service) provider. */
    RESOURCES_SETUP,
    /** Event bus, task executors, service channels. */
    INFRASTRUCTURE_SETUP,
    /** The application (viewer controller). */
    APPLICATION_SETUP,
    /** The pages shown in the viewer window. */
    UI_SETUP,
    /** Checks and helpers beside the viewer. */
    AUXILIARY_SETUP,
    /** The components start and the first media is shown. */
    STARTUP
}
