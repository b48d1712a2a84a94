package com.quatetix.mscope.viewer.component;

import viewer.display.AnnotationLayer;
import viewer.display.ActionModifier;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ModelHolder;
import viewer.display.ModelHolderSource;
import viewer.display.NamedDisplayContext;
import viewer.display.StateSource;
import viewer.display.ListenerState;
import viewer.display.SlideItem;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSet;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

/**
 * Class that provides many of the shared interface methods and some of the scope information to implementations
 * with finer grained control over <em>{@link MediaIdentifier}</em> and <em>{@link SlideViewModel}</em> scoped
 * {@link ParameterModel} instances.
 * <p>
 * The component type parameters are then used to implement the methods on the {@link ModelComponent}
 * interface.
 *
 * All parameter models must be properly typed or be null if the scope if not required by the component.
 * Therefore the model types can be the following:
 * <dl>
 *     <dt>&lt;EDP&gt;</dt><dd>The type of the {@code ParameterModel} to configure the {@linkplain ComponentAction} and
 *     {@linkplain ViewComponent}s associated with specific data, or {@code null} to not use data specific models</dd>
 *     <dt>&lt;ASDP&gt;</dt><dd>The type of the {@code ParameterModel} to configure the {@linkplain ComponentAction} and
 *     {@linkplain ViewComponent}s associated with this component and application state, or {@code null} to not
 *     use application scope models</dd>
 *     <dt>&lt;MASDP&gt;</dt><dd>The type of the {@code ParameterModel} to configure the {@linkplain ComponentAction} and
 *     {@linkplain ViewComponent}s associated with this component and application state, or {@code null} to not
 *     use media specific application scope models</dd>
 *     <dt>&lt;DSDP&gt;</dt><dd>The type of the {@code ParameterModel} to configure the {@linkplain ComponentAction} and
 *     {@linkplain ViewComponent}s associated with this component and the current display context, or {@code null} to
 *     not use display scope models</dd>
 *     <dt>&lt;MDSDP&gt;</dt><dd>The type of the {@code ParameterModel} to configure the {@linkplain ComponentAction} and
 *     {@linkplain ViewComponent}s associated with active data and this component and the current display context,
 *     or {@code null} to not use media display scope models</dd>
 * </dl>
 *
 * @param <EDP> the {@code ParameterModel} type for data scope
 * @param <ASDP> the {@code ParameterModel} type for application scope
 * @param <MASDP> the {@code ParameterModel} type for data scope and application state
 * @param <DSDP> the {@code ParameterModel} type for display scope
 * @param <MDSDP> the {@code ParameterModel} type for data scope and display state
 */
public abstract class ManagedComponent<EDP extends Enum<EDP>,ASDP extends Enum<ASDP>,MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>,MDSDP extends Enum<MDSDP>>
        extends CheckoutComponent<EDP, ASDP, MASDP, DSDP, MDSDP> implements ManagedContract<EDP, ASDP, MASDP, DSDP, MDSDP> {

    /* the context **/
    private final SlideViewModel context;
    /* the delegate information object **/
    private final DisplayContract<EDP,ASDP,MASDP,DSDP,MDSDP> delegate;
    /* holder for the parameter model **/
    private final ModelHolder<EDP> dataModelHolder;
    /* the model for display scope governed by the context and component **/
    private final StateSource<DSDP> displayModel;
    /* holder for the display parameter model **/
    private final ModelHolder<MDSDP> mediaDisplayModelHolder;

    /**
     * Constructor with no model creation.
     * @param context the context
     * @param delegate the delegating information object
     */
    protected ManagedComponent(SlideViewModel context, DisplayContract<EDP, ASDP, MASDP, DSDP, MDSDP> delegate) {
        // A null spec leaves all three model holders null, so the model getters below throw
        // UnsupportedOperationException.
        this(null,context,delegate);
    }

    /**
     * Constructor.
     * @param params the {@code ModelSpec} to configure the model creations
     * @param context the context
     * @param delegate the delegating information object
     */
    @SuppressWarnings("unchecked")
    protected ManagedComponent(ComponentSpec<EDP,ASDP,MASDP,DSDP,MDSDP> params, SlideViewModel context,
                               DisplayContract<EDP, ASDP, MASDP, DSDP, MDSDP> delegate) {
        this.context = context;
        this.delegate = delegate;

        if (params != null && params.hasDataModel()) {
            // manage returns the holder it registers, so the same instance is both the field and a
            // managed resource.
            this.dataModelHolder = manage(new ModelHolderSource<>(params.getDataModelKey()));
            // The binding is managed too, so it is released together with this component.
            manage(getDataModelObservable().bind(context,dataModelHolder));

        } else {
            this.dataModelHolder = null;
        }
        if (params != null && params.hasDisplayStateModel()) {
            // The display model depends only on the context, not on the media, so it is checked
            // out once here rather than kept in a holder. The checkout throws unless the context
            // is a non-empty ImageDisplayContext.
            this.displayModel = checkoutDisplayModel(context);
            manage(getDisplayStateObservable().bind(context,displayModel));

        } else {
            this.displayModel = null;
        }
        if (params != null && params.hasMediaDisplayStateModel()) {
            this.mediaDisplayModelHolder = manage(new ModelHolderSource<>(params.getMediaDisplayStateKey()));
            manage(getMediaDisplayStateObservable().bind(context,mediaDisplayModelHolder));

        } else {
            this.mediaDisplayModelHolder = null;
        }
    }

    @Override
    public final void onMediaSetChanged(MediaSetItem item) {
        // item must not be null; its layer supplies the media identifier.
        MediaIdentifier mediaId = item.getLayer().getMediaIdentifier();
        // The checkouts throw IllegalArgumentException for the EMPTY identifier, so an empty media
        // set leaves the holders with the models they already hold.
        if (mediaId != MediaIdentifier.EMPTY) {
            if (dataModelHolder != null) {
                dataModelHolder.set(checkoutDataModel(mediaId));
            } // end if has data model holder

            if (mediaDisplayModelHolder != null) {
                mediaDisplayModelHolder.set(checkoutMediaDisplayModel(mediaId,context));
            } // end if has media display holder
        }
        // The hook runs on every change, including one to the EMPTY identifier.
        onMediaSetChangedHook(item);
    }

    /**
     * Corollary hook method to
     * {@link ManagedContract#onMediaSetChanged(MediaSetItem)}.
     * @param item the changed media item
     */
    protected void onMediaSetChangedHook(MediaSet item) {}

    @Override
    public final void onSlideChanged(AnnotationLayer annotationLayer) {
        onSlideChangedHook(annotationLayer);
    }

    /**
     * Corollary hook method to
     * {@link ManagedContract#onSlideChanged(AnnotationLayer)}.
     * @param annotationLayer the current annotation layer
     */
    @SuppressWarnings("WeakerAccess")
    protected void onSlideChangedHook(AnnotationLayer annotationLayer) {}

    @Override
    public final void onSlideDescribed(DisplayedSlideDescription slideDescription, MediaSetItem item) {
        onSlideDescribedHook(slideDescription,item);
    }

    /**
     * Corollary hook method to
     * {@link ManagedContract#onSlideDescribed(DisplayedSlideDescription,MediaSetItem)}.
     * @param slideDescription the provided slideDescription
     * @param item the item responsible for the description
     */
    @SuppressWarnings("WeakerAccess")
    protected void onSlideDescribedHook(DisplayedSlideDescription slideDescription, MediaSetItem item) {}

    @Override
    public final void onStart() {
        onStartHook();
    }

    /**
     * Corollary hook method to
     * {@link ManagedContract#onStart()}.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onStartHook() {}

    @Override
    public final void onStop() {
        // The finally block returns the held models even when the hook throws.
        try {
            onStopHook();

        } finally {
            if (mediaDisplayModelHolder != null) {
                // The media display model is returned before the data model.
                returnMediaDisplayModel(mediaDisplayModelHolder.get());
            } // end if has media display holder

            if (dataModelHolder != null) {
                returnDataModel(dataModelHolder.get());
            } // end if has data model holder

        } // end try/finally
    }

    /**
     * Corollary hook method to
     * {@link ManagedContract#onStop()}.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onStopHook() {}

    @Override
    public final ComponentAction createPresenter(NamedDisplayContext namedContext) {
        // Unlike the task methods, the presenter is always wrapped, including
        // ComponentAction.EMPTY, so every presenter is tracked by this component.
        return new DelegatingPresenter(buildPresenter(namedContext));
    }

    /**
     * Creates a new {@link ComponentAction} using the provided {@link NamedDisplayContext}.
     * <p>
     * Called by {@link ManagedContract#createPresenter(NamedDisplayContext)}.
     * @param namedContext the context
     * @return the presenter
     */
    protected ComponentAction buildPresenter(NamedDisplayContext namedContext) {
        return ComponentAction.EMPTY;
    }

    @Override
    public final ActionResult createTask(ListenerState<SlideItem> channel) {
        ActionResult observer = buildTask(channel);
        // NO_RESULT is compared by identity and passed back unwrapped, so only real tasks are
        // tracked.
        return (observer != NO_RESULT) ? new DelegatingTask(observer) : observer;
    }

    /**
     * Builds a new task using the provided request.
     * <p>
     * Called by {@link ManagedContract#createTask(ListenerState)}.
     * @param channel the channel that the task registers its synchronised items with
     * @return the task
     */
    protected ActionResult buildTask(ListenerState<SlideItem> channel) {
        return NO_RESULT;
    }

    @Override
    public final ActionResult createNamedTask(String taskName, ActionModifier actionModifier) {
        ActionResult observer = buildNamedTask(taskName, actionModifier);
        // Same rule as createTask: only a task other than NO_RESULT is wrapped and tracked.
        return (observer != NO_RESULT) ? new DelegatingTask(observer) : observer;
    }

    /**
     * Called by {@link ManagedContract#createNamedTask(String,ActionModifier)}.
     * @param taskName the name of the task
     * @param actionModifier a representation of the action that should overload certain parameter values
     * @return the new {@code ActionResult} to execute the action
     */
    protected ActionResult buildNamedTask(String taskName, ActionModifier actionModifier) {
        return NO_RESULT;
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
        // override
    }

    @Override
    protected final ComponentCore<EDP, ASDP, MASDP, DSDP, MDSDP> getDelegate() {
        return delegate;
    }

    /**
     * Returns the source of the data scope {@link ParameterModel}.
     * @return the source
     */
    protected StateSource<EDP> getDataModel() {
        // The holder exists only when a spec with a data model was given to the constructor.
        if (dataModelHolder == null) {
            throw new UnsupportedOperationException("Data models are not supported for this installation");
        }
        return dataModelHolder;
    }

    /**
     * Returns the source of the display scope {@link ParameterModel}.
     * @return the source
     */
    protected StateSource<DSDP> getDisplayModel() {
        // Null when no spec was given or the spec has no display state model.
        if (displayModel == null) {
            throw new UnsupportedOperationException("Data models are not supported for this installation");
        }
        return displayModel;
    }

    /**
     * Returns the source of the media scope {@link ParameterModel}.
     * @return the source
     */
    protected StateSource<MDSDP> getMediaDisplayModel() {
        // Null when no spec was given or the spec has no media display state model.
        if (mediaDisplayModelHolder == null) {
            throw new UnsupportedOperationException("Data models are not supported for this installation");
        }
        return mediaDisplayModelHolder;
    }

    /* delegating presenter that tracks the children and deactivates them with itself */
    private class DelegatingPresenter implements ComponentAction {

        /* the delegated observer **/
        private final ComponentAction delegate;

        /* Constructor **/
        private DelegatingPresenter(ComponentAction delegate) {
            this.delegate = delegate;
            // Registered with the enclosing component so it is deactivated along with it.
            manage(delegate);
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
            // Untracked first so the enclosing component does not keep a presenter that has
            // already been deactivated.
            untrack(delegate);
            delegate.deactivate();
        }

    }

    /* delegating task that tracks the children and deactivates them with itself */
    private class DelegatingTask implements ActionResult {

        /* the delegated observer **/
        private final ActionResult delegate;

        /* Constructor **/
        private DelegatingTask(ActionResult delegate) {
            this.delegate = delegate;
            // Registered with the enclosing component so it is deactivated along with it.
            manage(delegate);
        } // end constructor

        @Override
        public void deactivate() {
            // Untracked first so the enclosing component does not keep a task that has already
            // been deactivated.
            untrack(delegate);
            delegate.deactivate();
        } // end deactivate

    } // end inner class

}
