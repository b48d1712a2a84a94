package com.quatetix.mscope.viewer.component;

import viewer.display.ImageDisplayContext;
import viewer.display.Cell;
import viewer.display.WindowedViewContext;

public abstract class BaseComponent extends ChangeNotifier implements ViewerComponent
{
    protected final ComponentFactory descriptor;

    public BaseComponent(ComponentFactory descriptor)
    {
        this.descriptor = descriptor;
    }

    @Override
    public final ComponentHandler getStyle(Cell model)
    {
        // NO_COMPONENT is compared by reference and passed through unwrapped, so it is never
        // managed by this component.
        final ComponentHandler c1 = this.buildComponent(model);

        // Pass through state.
        ComponentHandler c2 = ComponentHandler.NO_COMPONENT;
        if (c1 != ComponentHandler.NO_COMPONENT)
        {
            c2 = new WrappedComponent(c1);
        }

        return c2;
    }

    @Override
    public String getId()
    {
        // Every component built on this class reports the shared EMPTY_ID unless a subclass
        // overrides it.
        return EMPTY_ID;
    }

    @Override
    public String getName()
    {
        return descriptor.getName();
    }

    @Override
    public String getDescription()
    {
        return descriptor.getDescription();
    }


    @Override
    public void onActivate()
    {
    }

    @Override
    public void onRelease()
    {
    }

    @Override
    public ApplicationState getLayout()
    {
        return ApplicationState.EMPTY;
    }

    @Override
    public MediaState getOptions()
    {
        return MediaState.EMPTY;
    }

    @Override
    public void setLayout(ApplicationState layout)
    {
    }

    @Override
    public void setOptions(MediaState options)
    {
    }

    /**
     * Creates the handler of the component for a cell of the viewer. The cells of the viewer are viewports: by
     * default the viewport is passed on to {@link #buildComponent(WindowedViewContext)}.
     */
    protected ComponentHandler buildComponent(Cell model)
    {
        // Throws ClassCastException for a cell that is not a WindowedViewContext. Subclasses
        // serving other cells must override this method.
        return buildComponent((WindowedViewContext) model);
    }

    /**
     * Creates the handler of the component for a viewport, for the components that use its window and viewer.
     * @return the handler, or {@link ComponentHandler#NO_COMPONENT} where the component does not serve the viewport
     */
    protected ComponentHandler buildComponent(WindowedViewContext model)
    {
        return ComponentHandler.NO_COMPONENT;
    }

    /**
     * Ties the delegate's lifetime to this component. The delegate is managed from construction
     * and untracked when deactivated.
     */
    private class WrappedComponent implements ComponentHandler
    {
        private final ComponentHandler delegate;

        private WrappedComponent(ComponentHandler delegate)
        {
            this.delegate = delegate;
            BaseComponent.this.manage(delegate);
        }

        @Override
        public ViewComponent handle(ImageDisplayContext display)
        {
            return delegate.handle(display);
        }

        @Override
        public String getName()
        {
            return delegate.getName();
        }

        @Override
        public String getDescription()
        {
            return delegate.getDescription();
        }

        @Override
        public void onActivate()
        {
            delegate.onActivate();
        }

        @Override
        public void deactivate()
        {
            // Untracking happens first, so the component no longer holds a delegate that is being
            // deactivated.
            BaseComponent.this.untrack(delegate);
            delegate.deactivate();
        }
    }
}
