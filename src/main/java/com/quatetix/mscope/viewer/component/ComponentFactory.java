package com.quatetix.mscope.viewer.component;

import viewer.display.ViewerContext;

/**
 * Class that creates {@link ViewerComponent} instances.
 */
public interface ComponentFactory {

    /**
     * Returns a {@link ViewerComponent} instance that is properly configured for the use of the application.
     *
     * @param viewContext the context for the new component
     * @return the component
     */
    ViewerComponent createComponent(ViewerContext viewContext);

    /**
     * Returns the name of the Component.
     *
     * @return the component name
     */
    String getName();

    /**
     * Description of the Component
     *
     * @return the description of the Component
     */
    String getDescription();

}
