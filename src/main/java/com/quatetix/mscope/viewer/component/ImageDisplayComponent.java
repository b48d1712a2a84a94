package com.quatetix.mscope.viewer.component;

import viewer.display.ImageDisplayContext;
import viewer.display.NamedDisplayContext;
import viewer.display.Page;
import viewer.display.ListenerState;
import viewer.display.SlideItem;
import viewer.display.ActionModifier;
import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

/**
 * Image display component whose name and description come from the model component it is built
 * with. Renderers it produces are wrapped so they are tracked by this component and deactivated
 * with it.
 */
public abstract class ImageDisplayComponent<EDP extends Enum<EDP>,
        ASDP extends Enum<ASDP>,MASDP extends Enum<MASDP>,DSDP extends Enum<DSDP>,MDSDP extends Enum<MDSDP>>
        extends CheckoutComponent<EDP, ASDP, MASDP, DSDP, MDSDP>
        implements DisplayContract<EDP, ASDP, MASDP, DSDP, MDSDP> {

    /* the context **/
    private final SlideViewModel context;
    /* the delegate information object **/
    private final ModelComponent<EDP,ASDP,MASDP,DSDP,MDSDP> delegate;

    /**
     * Constructor.
     *
     * @param context the context
     * @param delegate the delegating information object
     */
    protected ImageDisplayComponent(SlideViewModel context, ModelComponent<EDP, ASDP, MASDP, DSDP, MDSDP> delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public ViewComponent handle(ImageDisplayContext displayContext) {
        ViewComponent observer = buildRenderer(displayContext);
        // The placeholder is compared by identity and returned unwrapped, so nothing is tracked
        // for displays this component does not serve.
        return (observer != ViewComponent.NO_COMPONENT) ? new DelegatingRenderer(observer) : ViewComponent.NO_COMPONENT;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public void onActivate() {
        // override
    }

    @Override
    protected final ComponentCore<EDP, ASDP, MASDP, DSDP, MDSDP> getDelegate() {
        return delegate;
    }

    /**
     * Creates a new {@link ViewComponent} using the provided {@link ImageDisplayContext}.
     * <p>
     * Called by {@link DisplayContract#createRenderer(ImageDisplayContext)}. The displays of the viewer are pages:
     * by default the page is passed on to {@link #buildRenderer(Page)}.
     * @param displayContext the context
     * @return the renderer
     */
    protected ViewComponent buildRenderer(ImageDisplayContext displayContext) {
        // The cast picks the Page overload at compile time; a display context that is not a Page
        // fails here with a ClassCastException.
        return buildRenderer((Page) displayContext);
    }

    /**
     * Creates a new {@link ViewComponent} for a page, for the parts that work on the page's sources.
     * @param page the page
     * @return the renderer, or {@link ViewComponent#NO_COMPONENT} where the part does not serve the page
     */
    protected ViewComponent buildRenderer(Page page) {
        // By default no display is served, so handle returns NO_COMPONENT unless a subclass
        // overrides one of the buildRenderer methods.
        return ViewComponent.NO_COMPONENT;
    }

    /* delegating renderer that tracks the children and deactivates them with itself */
    private class DelegatingRenderer implements ViewComponent {

        /* the delegated observer **/
        private final ViewComponent delegate;

        /* Constructor **/
        private DelegatingRenderer(ViewComponent delegate) {
            this.delegate = delegate;
            // The renderer is registered with the enclosing component, so deactivating the
            // component also reaches it.
            manage(delegate);
        } // end constructor

        @Override
        public ComponentAction createPresenter(NamedDisplayContext namedContext) {
            return delegate.createPresenter(namedContext);
        }

        @Override
        public ActionResult createNamedTask(String taskName, ActionModifier actionModifier) {
            return delegate.createNamedTask(taskName,actionModifier);
        }

        @Override
        public ActionResult createTask(ListenerState<SlideItem> channel) {
            return delegate.createTask(channel);
        }

        @Override
        public String getName() {
            return delegate.getName();
        }

        @Override
        public String getDescription() {
            return delegate.getDescription();
        }

        @Override
        public void onRelease() {
            delegate.onRelease();
        }

        @Override
        public void onMediaSetChanged(MediaSetItem item) {
            delegate.onMediaSetChanged(item);
        }

        @Override
        public void onSlideChanged(AnnotationLayer annotationLayer) {
            delegate.onSlideChanged(annotationLayer);
        }

        @Override
        public void onSlideDescribed(DisplayedSlideDescription slideDescription, MediaSetItem item) {
            delegate.onSlideDescribed(slideDescription, item);
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public void onStop() {
            delegate.onStop();
        }

        @Override
        public void deactivate() {
            // Untracked before deactivation so the enclosing component no longer holds a renderer
            // that has already shut down.
            untrack(delegate);
            delegate.deactivate();
        }

    }

}
