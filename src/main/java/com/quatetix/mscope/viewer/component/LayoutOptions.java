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
     * Called when the viewer releases the component, before it is deactivated.
     */
    void onRelease();
}
