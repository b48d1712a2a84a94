package com.quatetix.mscope.viewer.component;

/**
 * Naming and release of the per-display part ({@link ViewComponent}) of a component.
 */
public interface ComponentLifecycle {

    /**
     * @return the name of the component that made this part
     */
    String getName();

    /**
     * @return a readable description, used in error reports
     */
    String getDescription();

    /**
     * Called when the display releases this part, before it is deactivated.
     */
    void onRelease();
}
