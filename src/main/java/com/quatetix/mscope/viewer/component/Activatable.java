package com.quatetix.mscope.viewer.component;

/**
 * A named part of a component that the viewer activates once all the parts of its viewport have been created.
 */
public interface Activatable {

    /**
     * @return the name of the part (the name of the component that made it)
     */
    String getName();

    /**
     * @return a readable description, used in error reports
     */
    String getDescription();

    /**
     * Called once when the viewport that holds this part has created all its parts.
     */
    void onActivate();
}
