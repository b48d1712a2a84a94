package com.quatetix.mscope.viewer.component;

/**
 * Base of the component factories registered with the viewer: a named factory that creates the component
 * ({@link #createComponent(viewer.display.ViewerContext)}) once the viewer context exists.
 */
public abstract class ComponentBase implements ComponentFactory {

    /**
     * The description used in error reports: the component name, unless a factory tells more.
     */
    @Override
    public String getDescription() {
        return getName();
    }
}
