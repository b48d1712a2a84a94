package com.quatetix.mscope.viewer.component;

/**
 * The naming and release members that a {@link ViewerComponent} shares with the parts it creates.
 */
public interface LayoutOptions {

    /**
     * @return the name of the component
     */
    String getName();

    /**
     * @return a readable description of the component, used in error reports
     */
    String getDescription();

    /**
     * Called once the viewer has created all its components, before it shows the first media.
     */
    void onActivate();

    /**
     * Called when the viewer releases the component, before it is deactivated.
     */
    void onRelease();
}
