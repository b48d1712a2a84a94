package com.quatetix.mscope.viewer.component;

import viewer.display.AnnotationLayer;
import viewer.display.CachingModelSource;
import viewer.display.ViewerContext;
import viewer.display.ImageDisplayContext;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaInfo;
import viewer.display.MediaSetHolder;
import viewer.display.ModelSource;
import viewer.display.ModelStore;
import viewer.display.ModelStoreFactory;
import viewer.display.ObservableBinder;
import viewer.display.ObservableMap;
import viewer.display.ObservableMapProvider;
import viewer.display.ObservableValue;
import viewer.display.Pair;
import viewer.display.ParameterModel;
import viewer.display.SimpleModelSource;
import viewer.display.StateSource;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.ItemFilter;
import com.quatetix.mscope.common.Mapper;
import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.viewer.context.application.impl.mediaset.MediaSetSource;

/**
 * Class that can track and manage multiple {@link ParameterModel} instances. This class tracks and manages
 * several different scopes of {@link ParameterModel}.
 *
 * <ul>
 *     <li>Application - maintains a single model for the entire application</li>
 *     <li>Data - maintains a model per {@linkplain MediaIdentifier}</li>
 *     <li>Display - maintains a single model for each display context</li>
 *     <li>Media Display - maintains a single model for each &lt;MediaIdentifier,display context&gt; tuple</li>
 * </ul>
 * These scopes are used by creating a class that extends this class and implements the type management for the
 * appropriate scopes.  The component type parameters are then used to implement the methods on the {@link ModelComponent}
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
public abstract class ModelBackedComponent<EDP extends Enum<EDP>,
        ASDP extends Enum<ASDP>,MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>,MDSDP extends Enum<MDSDP>> extends BaseComponent implements ModelComponent<EDP,ASDP,MASDP,DSDP,MDSDP> {
    /* information object for the component **/
    private final ComponentSpec<EDP,ASDP,MASDP,DSDP,MDSDP> params;
    /* the application context **/
    private final ViewerContext context;
    /* the model store for data scope models and the observable containing the created models **/
    private final ModelStore<MediaIdentifier,EDP> dataModels;
    /**
     * Null when the spec has no data model; callers must check before binding to it.
     */
    private final ObservableMap<SlideViewModel, ParameterModel<EDP>> dataModelObservable;
    /* the model store for application scope models **/
    private final StateSource<ASDP> appStateModels;
    /* the model store for data scope application state models **/
    private final ModelStore<MediaIdentifier,MASDP> mediaAppStateModels;
    /* the model store for display scope models and the observable containing the created models **/
    private final ModelStore<SlideViewModel,DSDP> displayStateModels;
    /**
     * Null when the spec has no display state model.
     */
    private final ObservableMap<SlideViewModel,ParameterModel<DSDP>> displayStateObservable;
    /* the media scope model store and the observable containing the created media scope models**/
    private final ModelStore<Pair<MediaIdentifier, SlideViewModel>,MDSDP> mediaDisplayStateModels;
    /**
     * Null when the spec has no media display state model.
     */
    private final ObservableMap<SlideViewModel,ParameterModel<MDSDP>> mediaDisplayStateObservable;
    /**
     * Null when no scope is configured; the layout and options methods then fall back to the EMPTY
     * states.
     */
    private final StatefulComponent presenter;

    /**
     * Constructor with no model creation.
     * @param context the context
     * @param factory the parent factory
     */
    protected ModelBackedComponent(ViewerContext context, ComponentFactory factory) {
        this(new ComponentSpecBuilder().build(),context,factory);
    }
    /**
     * Constructor.
     * @param params the {@code ComponentSpec} to configure the model creations
     * @param context the context
     * @param factory the parent factory
     */
    protected ModelBackedComponent(ComponentSpec<EDP,ASDP,MASDP,DSDP,MDSDP> params, ViewerContext context,
                                   ComponentFactory factory) {
        super(factory);
        this.params = params;
        this.context = context;

        // Becomes true as soon as any of the five scopes is configured, and decides whether a
        // state serializer is built.
        boolean modelActive = false;
        if (params.hasDataModel()) {
            // dataModelProvider is a field initializer, and those run before this constructor
            // body, so the provider passed here is already set.
            this.dataModels = manage(new ModelStoreFactory<>(params.getDataModelKey(),dataModelProvider,
                    params.getDataModelOptions()));
            // The observable is created through the context, keyed by the same data model key as
            // the store.
            this.dataModelObservable = context.createProvider(new ObservableMapProvider<>(params.getDataModelKey()));
            modelActive = true;

        } else {
            this.dataModels = null;
            this.dataModelObservable = null;
        }
        if (params.hasAppStateModel()) {
            // The application scope has a single model source for the whole application, not a
            // store keyed per media or display.
            this.appStateModels = manage(new CachingModelSource<>(params.getAppStateKey()));
            modelActive = true;

        } else {
            this.appStateModels = null;
        }
        if (params.hasMediaAppStateModel()) {
            this.mediaAppStateModels = manage(new ModelStoreFactory<>(params.getMediaAppStateKey(),mediaAppStateProvider,
                    params.getMediaAppStateOptions()));
            modelActive = true;

        } else {
            this.mediaAppStateModels = null;
        }
        if (params.hasDisplayStateModel()) {
            this.displayStateModels = manage(new ModelStoreFactory<>(params.getDisplayStateKey(),displayStateProvider,
                    params.getDisplayStateOptions()));
            this.displayStateObservable = context.createProvider(new ObservableMapProvider<>(params.getDisplayStateKey()));
            modelActive = true;

        } else {
            this.displayStateModels = null;
            this.displayStateObservable = null;
        }
        if (params.hasMediaDisplayStateModel()) {
            this.mediaDisplayStateModels = manage(new ModelStoreFactory<>(params.getMediaDisplayStateKey(),mediaDisplayStateProvider,
                    params.getMediaDisplayStateOptions()));
            this.mediaDisplayStateObservable = context.createProvider(new ObservableMapProvider<>(params.getMediaDisplayStateKey()));
            modelActive = true;

        } else {
            this.mediaDisplayStateModels = null;
            this.mediaDisplayStateObservable = null;
        }
        // The serializer receives every store, null for each scope that is not configured.
        this.presenter = modelActive ? new ComponentStateSerializer<>(getName(), params,
                this.appStateModels, this.dataModels, this.mediaAppStateModels, this.displayStateModels,
                this.mediaDisplayStateModels, this.context.getApplicationState()) : null;
    }

    /**
     * Method that supports showing a media asset when the {@linkplain ModelBackedComponent} does not yet have
     * a {@linkplain AnnotationLayer} and/or {@linkplain DisplayedSlideDescription} associated with that asset.
     * @param mediaId the asset identifier
     * @param callback the callback to support once the description has been acquired
     */
    protected final void showMedia(MediaIdentifier mediaId,ValueHolder<DisplayedSlideDescription> callback) {
        // The context source value must be a MediaSetHolder, or the cast throws
        // ClassCastException.
        MediaSetHolder mediaSetHolder = (MediaSetHolder) context.getSourceValue().getValue();
        if (mediaSetHolder.containsMedia(mediaId)) {
            // Media already in the set is shown at once from its existing layer.
            showSlide(mediaSetHolder.getEntry(mediaId).getLayer(),callback);
        } else {
            // Otherwise a source for this identifier waits for the media to arrive in the set.
            MediaSetSource mediaSet = new MediaSetSource(mediaId,context.getSourceValue());
            ObservableBinder.bind(mediaSet,mediaSetFilter,new ValueHolder<MediaSetItem>() {
                @Override
                public void set(MediaSetItem item) {
                    // Only items that pass mediaSetFilter reach here, so neither null nor EMPTY
                    // items are shown.
                    showSlide(item.getLayer(),callback);
                    // The source is destroyed after the first item it delivers, so the callback is
                    // used once for this request.
                    mediaSet.destroy();
                }

            });
        }
    }

    private void showSlide(AnnotationLayer layer,ValueHolder<DisplayedSlideDescription> callback) {
        // The description for the layer is looked up through the context and must be released once
        // it is no longer needed.
        ObservableValue source = (ObservableValue) context.getDescriptionValue().get(layer);

        ObservableBinder.bind(source,slideDescriptionFilter,new ValueHolder<DisplayedSlideDescription>() {
            @Override
            public void set(DisplayedSlideDescription displayedSlideDescription) {
                // Only descriptions whose render mode is set and not MediaInfo.empty reach the
                // callback.
                callback.set(displayedSlideDescription);
                // Released after the callback, so the description source stays valid while the
                // callback runs.
                context.getDescriptionValue().release(source);
            }

        }); // bind

    }

    @Override
    public ApplicationState getLayout() {
        // With no configured scope there is nothing to save, so the EMPTY state is returned.
        return presenter != null ? presenter.saveApplicationState() : ApplicationState.EMPTY;
    }

    @Override
    public MediaState getOptions() {
        return presenter != null ? presenter.saveMediaState() : MediaState.EMPTY;
    }

    @Override
    public void setLayout(ApplicationState layout) {
        // With no configured scope the restored layout is ignored.
        if (presenter != null) {
            presenter.restoreApplicationState(layout);
        } // end if presenter exists
    }

    @Override
    public void setOptions(MediaState options) {
        // With no configured scope the restored options are ignored.
        if (presenter != null) {
            presenter.restoreMediaState(options);
        } // end if presenter exists
    }

    @Override
    public final StateSource<EDP> checkoutDataModel(MediaIdentifier mediaId) {
        // The missing-store check comes first, so an unconfigured scope reports
        // UnsupportedOperationException whatever identifier is passed.
        if (dataModels == null) {
            throw new UnsupportedOperationException("No data model parameters have been set.");
        } // end if no model source
        // The EMPTY identifier is compared by identity and rejected, so no model is ever stored
        // for it.
        if (mediaId == MediaIdentifier.EMPTY) {
            throw new IllegalArgumentException("Cannot checkout data models without a valid media identifier.");
        } // end if null media id
        // One model source per media identifier, kept by the store.
        return dataModels.get(mediaId);
    }

    @Override
    public final void returnDataModel(ParameterModel<EDP> model) {
        if (dataModels == null) {
            throw new UnsupportedOperationException("No data model parameters have been set.");
        } // end if no model source
        // Hands the model back to the store it was checked out from.
        dataModels.release(model);
    }

    @Override
    public final ObservableMap<SlideViewModel, ParameterModel<EDP>> getDataModelObservable() {
        return dataModelObservable;
    }

    /**
     * Creates a new {@code Pair} for managing data scope models for the provided {@code MediaIdentifier}.
     * <p>
     * By default this creates a model source using a {@linkplain CachingModelSource}
     * when required and a {@linkplain SimpleModelSource} when not.
     *
     * @param mediaId the media asset identifier
     * @return the model pair
     */
    protected Pair<ModelSource<EDP>,Destroyable> createDataModelFactory(MediaIdentifier mediaId) {
        // The store is built only when the spec has a data model, so checkouts through it take the
        // caching branch; a subclass calling this directly could get the simple source.
        return new Pair<>(params.hasDataModel() ? new CachingModelSource<EDP>(params.getDataModelKey()) :
                new SimpleModelSource<EDP>(params.getDataModelKey()), Destroyable.NONE);
    }

    /* provider for managing media asset data scope models **/
    private final Mapper<Pair<ModelSource<EDP>,Destroyable>,MediaIdentifier> dataModelProvider =
            new Mapper<Pair<ModelSource<EDP>, Destroyable>, MediaIdentifier>() {

        @Override
        public Pair<ModelSource<EDP>,Destroyable> apply(MediaIdentifier mediaId) {
            // Called by the data model store for each media identifier it needs a model for.
            return createDataModelFactory(mediaId);
        }

    };


    @Override
    public StateSource<ASDP> getAppStateModel() {
        // Thrown whenever the spec has no application state model.
        if (appStateModels == null) {
            throw new UnsupportedOperationException("No application state model parameters have been set.");
        } // end if no model source
        return appStateModels;
    }

    /**
     * Creates a new {@code Pair} for managing media asset scope models of application state with the provided
     * {@code MediaIdentifier}.
     * <p>
     * By default this creates a model source using a {@linkplain CachingModelSource}
     * when required and a {@linkplain SimpleModelSource} when not.
     *
     * @param mediaId the media asset identifier
     * @return the model pair
     */
    protected Pair<ModelSource<MASDP>,Destroyable> createMediaAppStateFactory(MediaIdentifier mediaId) {
        // Same caching or simple choice as the data scope, keyed by the media application state
        // key.
        return new Pair<>(params.hasMediaAppStateModel() ? new CachingModelSource<MASDP>(params.getMediaAppStateKey()) :
                new SimpleModelSource<MASDP>(params.getMediaAppStateKey()),Destroyable.NONE);
    }

    /* provider for the media scope application state models **/
    private final Mapper<Pair<ModelSource<MASDP>,Destroyable>,MediaIdentifier> mediaAppStateProvider =
            new Mapper<Pair<ModelSource<MASDP>, Destroyable>, MediaIdentifier>() {

        @Override
        public Pair<ModelSource<MASDP>,Destroyable> apply(MediaIdentifier mediaId) {
            // Called by the media application state store for each media identifier.
            return createMediaAppStateFactory(mediaId);
        }

    };

    @Override
    public final StateSource<DSDP> checkoutDisplayModel(SlideViewModel viewContext) {
        if (displayStateModels == null) {
            throw new UnsupportedOperationException("No display state model parameters have been set.");
        } // end if no model source
        // A null context also fails this instanceof test and is reported with null in the message.
        if (!(viewContext instanceof ImageDisplayContext)) {
            throw new IllegalArgumentException("Provided viewer context "+viewContext+" is not for an image display.");
        } // end if not image display context
        // The EMPTY context passes the type test, so it needs its own identity check.
        if (viewContext == ImageDisplayContext.EMPTY) {
            throw new IllegalArgumentException("Cannot checkout display models without a valid image display context.");
        } // end if null display context
        // One model source per display context.
        return displayStateModels.get(viewContext);
    }

    @Override
    public final ObservableMap<SlideViewModel, ParameterModel<DSDP>> getDisplayStateObservable() {
        return displayStateObservable;
    }

    /**
     * Creates a new {@code Pair} for managing display scope models with the provided
     * {@code SlideViewModel}.
     * <p>
     * By default this creates a model source using a {@linkplain CachingModelSource}
     * when required and a {@linkplain SimpleModelSource} when not.
     *
     * @param viewContext the display context
     * @return the model pair
     */
    protected Pair<ModelSource<DSDP>,Destroyable> createDisplayStateFactory(SlideViewModel viewContext) {
        // Same caching or simple choice as the data scope, keyed by the display state key.
        return new Pair<>(params.hasDisplayStateModel() ? new CachingModelSource<DSDP>(params.getDisplayStateKey()) :
                new SimpleModelSource<DSDP>(params.getDisplayStateKey()),Destroyable.NONE);
    }

    /* provider for display scope models **/
    private final Mapper<Pair<ModelSource<DSDP>,Destroyable>,SlideViewModel> displayStateProvider =
            new Mapper<Pair<ModelSource<DSDP>, Destroyable>, SlideViewModel>() {

        @Override
        public Pair<ModelSource<DSDP>,Destroyable> apply(SlideViewModel viewModel) {
            // Called by the display state store for each display context.
            return createDisplayStateFactory(viewModel);
        }

    };

    @Override
    public final StateSource<MDSDP> checkoutMediaDisplayModel(MediaIdentifier mediaId, SlideViewModel viewContext) {
        if (mediaDisplayStateModels == null) {
            throw new UnsupportedOperationException("No media display state model parameters have been set.");
        } // end if no model source
        // A null context fails this test as well, before the media identifier is checked.
        if (!(viewContext instanceof ImageDisplayContext)) {
            throw new IllegalArgumentException("Provided viewer context "+viewContext+" is not for an image display.");
        }// end if not image display context
        if (mediaId == MediaIdentifier.EMPTY) {
            throw new IllegalArgumentException("Cannot checkout media display models without a valid media identifier.");
        } // end if null media id
        if (viewContext == ImageDisplayContext.EMPTY) {
            throw new IllegalArgumentException("Cannot checkout media display models without a valid image display context.");
        } // end if null display context
        // The key is the identifier and context pair, giving one model for each media asset shown
        // in each display.
        return mediaDisplayStateModels.get(new Pair<>(mediaId,viewContext));
    }

    @Override
    public final void returnMediaDisplayModel(ParameterModel<MDSDP> model) {
        mediaDisplayStateModels.release(model);
    }

    @Override
    public final ObservableMap<SlideViewModel, ParameterModel<MDSDP>> getMediaDisplayStateObservable() {
        return mediaDisplayStateObservable;
    }

    /**
     * Creates a new {@code Pair} for managing media display scope models with the provided key.
     * <p>
     * By default this creates a model source using a {@linkplain CachingModelSource}
     * when required and a {@linkplain SimpleModelSource} when not.
     *
     * @param modelKey the {@code MediaIdentifier} and {@code SlideViewModel} tuple
     * @return the model pair
     */
    protected Pair<ModelSource<MDSDP>,Destroyable> createMediaDisplayStateFactory(Pair<MediaIdentifier, SlideViewModel> modelKey) {
        // Same caching or simple choice as the other scopes, keyed by the media display state key.
        return new Pair<>(params.hasMediaDisplayStateModel() ? new CachingModelSource<MDSDP>(params.getMediaDisplayStateKey()) :
                new SimpleModelSource<MDSDP>(params.getMediaDisplayStateKey()),Destroyable.NONE);
    }

    /* provider for media display scope models **/
    private final Mapper<Pair<ModelSource<MDSDP>,Destroyable>,Pair<MediaIdentifier, SlideViewModel>> mediaDisplayStateProvider =
            new Mapper<Pair<ModelSource<MDSDP>,Destroyable>, Pair<MediaIdentifier, SlideViewModel>>() {

        @Override
        public Pair<ModelSource<MDSDP>,Destroyable> apply(Pair<MediaIdentifier, SlideViewModel> modelKey) {
            // Called by the media display state store for each identifier and context pair.
            return createMediaDisplayStateFactory(modelKey);
        }

    };

    /* filter to specify slide descriptions with a valid render mode **/
    private final ItemFilter<DisplayedSlideDescription> slideDescriptionFilter = new ItemFilter<DisplayedSlideDescription>() {
        @Override
        public boolean test(DisplayedSlideDescription di) {
            // Both null and MediaInfo.empty count as a description that is not ready to show.
            return di.getRenderMode() != null && di.getRenderMode() != MediaInfo.empty;
        }
    };

    /* filter to specify slides have been provided **/
    private final ItemFilter<MediaSetItem> mediaSetFilter = new ItemFilter<MediaSetItem>() {
        @Override
        public boolean test(MediaSetItem mediaSetItem) {
            // Both null and the EMPTY item count as media that has not arrived yet.
            return mediaSetItem != null && mediaSetItem != MediaSetItem.EMPTY;
        }
    }; // end class


}
