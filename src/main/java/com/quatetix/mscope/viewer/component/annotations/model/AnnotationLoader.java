/*
 * Keeps one annotation model collection per annotation layer and fills it in the background.
 * Creating a cache entry builds and resets a model, then submits a shared task through the
 * executor. That task fetches the allowed actions for the layer's media set item, writes them into
 * the model state and marks the model not ready. When reading is allowed, a listener watches the
 * displayed slide from the slide cache. Once the slide has a real image format, the listener lists
 * the annotations into the model, marks it ready, and unsubscribes and releases the slide
 * reference.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ActionExecutor;
import viewer.display.AnnotationLayer;
import viewer.display.Cache;
import viewer.display.AbstractCache;
import viewer.display.CacheItem;
import viewer.display.CacheReference;
import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.MediaSetHolder;
import viewer.display.ObservableValue;
import viewer.display.Pair;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.Task;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApiException;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationConstants.AllowedAction;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class AnnotationLoader extends AbstractCache<AnnotationLayer, DefaultAnnotationModelCollection, AnnotationModelCollection, AnnotationModelCollection>
        implements CacheSource<AnnotationLayer, AnnotationModelCollection, AnnotationModelCollection> {

    private static final Logger LOGGER = Logger.getLogger(AnnotationLoader.class);

    /**
     * Read on every createEntry to map the layer's media identifier to its media set item.
     */
    private final ValueSource2<MediaSetHolder> stateSource;
    // todo: inject
    private final ActionExecutor eventBus;
    /**
     * A single task instance serves all entries; per-entry data travels in the Pair passed to
     * execute.
     */
    private final AllowedActionsTask loadTask;

    /**
     * Each handle owns its model, so destroying the handle destroys that model.
     */
    private static class AnnotationModelHandle extends CacheItem<AnnotationLayer, DefaultAnnotationModelCollection> {
        private final DefaultAnnotationModelCollection model;

        private AnnotationModelHandle(final AnnotationLayer key) {
            super(key);
            model = new DefaultAnnotationModelCollection(key);
        }

        @Override
        public void destroy() {
            model.destroy();

        }

        @Override
        public DefaultAnnotationModelCollection getModel() {
            return model;
        }
    }

    public AnnotationLoader(
            final AnnotationApi api,
            final ValueSource2<MediaSetHolder> stateSource,
            final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache,
            final ActionExecutor eventBus) {
        this.stateSource = stateSource;
        this.eventBus = eventBus;
        loadTask = new AllowedActionsTask(api, slideCache);
    }

    @Override
    protected boolean isSameModel(final AnnotationModelCollection collection, final DefaultAnnotationModelCollection model) {
        // Identity check: only the exact instance held by a handle counts as the same model, not
        // an equal-looking copy.
        return collection == model;
    }

    @Override
    protected void onEvict(final CacheReference annotationLayerCacheReference) {
        // todo: do we need any specific operations here
    }

    @Override
    public CacheReference<AnnotationLayer, DefaultAnnotationModelCollection, AnnotationModelCollection, AnnotationModelCollection> createEntry(final AnnotationLayer layer) {
        final AnnotationModelHandle modelHandle = new AnnotationModelHandle(layer);
        // The model is reset before the task is queued, so the task writes onto a fresh state.
        modelHandle.getModel().reset();
        // The handle is returned at once while loading continues through the executor, so callers
        // can see the model before its allowed actions or annotations arrive.
        eventBus.execute(loadTask, new Pair<>(stateSource.getValue().getEntry(layer.getMediaIdentifier()), modelHandle.getModel()));
        return modelHandle;
    }

    private static class AllowedActionsTask implements Task<Pair<MediaSetItem, DefaultAnnotationModelCollection>> {
        private final AnnotationApi api;
        private final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache;

        private AllowedActionsTask(final AnnotationApi api, final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache) {
            this.api = api;
            this.slideCache = slideCache;
        }

        @Override
        public Object execute(final Pair<MediaSetItem, DefaultAnnotationModelCollection> parameters) throws Exception {
            if (parameters != null && parameters != AnnotationLayer.DEFAULT) {
                final Set<AllowedAction> allowed = EnumSet.noneOf(AllowedAction.class);
                final MediaSetItem mediaSet = parameters.first;
                final DefaultAnnotationModelCollection collection = parameters.second;
                // A failed fetch is logged and swallowed and leaves the set empty, so EDIT_ALLOWED
                // becomes false and the read branch below is skipped.
                try {
                    allowed.addAll(api.getAllowedActions(mediaSet.getLayer()));
                } catch (final Exception ex) {
                    LOGGER.error("Can't get the allowed annotation actions. [" + parameters + "]", ex);
                }

                // Both state parameters are written in one transaction, so ALLOWED_ACTIONS and
                // EDIT_ALLOWED change together.
                collection.getState().update(new ParameterTransaction<AnnotationStateParameter>() {
                    @Override
                    public void apply(final ParameterEditor<AnnotationStateParameter> editor) {
                        editor.set(AnnotationStateParameter.ALLOWED_ACTIONS, allowed);
                        editor.set(AnnotationStateParameter.EDIT_ALLOWED, allowed.contains(AllowedAction.CREATE_UPDATE_DELETE_ALLOWED));
                    }
                });
                // The model is flagged not ready here; loadAnnotations sets the same event to true
                // once annotations are added.
                collection.setState(false, "ANNOTATIONS_READY_EVENT");

                // when the annotation actions have been loaded, we can check if the annotations can be loaded
                if (allowed.contains(AllowedAction.READ_ALLOWED)) {
                    final AnnotationLoadListener annotationLoadListener = new AnnotationLoadListener(api, mediaSet, slideCache, collection);
                    // The listener is attached to the collection before register runs, so it is
                    // already in place if register finishes loading at once.
                    collection.setLoader(annotationLoadListener);
                    annotationLoadListener.register();
                }
            }
            return null;
        }
    }

    private static class AnnotationLoadListener implements ValueListener<DisplayedSlideDescription>, Destroyable {
        private final AnnotationApi api;
        private final MediaSetItem mediaSet;
        private final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache;
        private final ObservableValue<DisplayedSlideDescription> slideSource;
        private final DefaultAnnotationModelCollection eventBus;
        /**
         * loaded is only touched inside the synchronized loadAnnotations. finished is atomic
         * because unsubscribe is also reached from destroy, outside that lock.
         */
        private boolean loaded = false;
        private AtomicBoolean finished = new AtomicBoolean(false);

        private AnnotationLoadListener(final AnnotationApi api, final MediaSetItem mediaSet, final Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideCache,
                final DefaultAnnotationModelCollection eventBus) {
            this.api = api;
            this.mediaSet = mediaSet;
            this.slideCache = slideCache;
            this.eventBus = eventBus;
            // For a composite media set, the slide of its first child is watched, while
            // annotations are still listed with the composite's own layer.
            this.slideSource = slideCache.get(mediaSet.isComposite() ? CollectionUtils.first(mediaSet.getChildren()).getLayer() : mediaSet.getLayer());
        }

        @Override
        public void destroy() {
            unsubscribe();
        }

        public void register() {
            // The listener is added before the first load attempt, so a format that arrives just
            // after the attempt still triggers a retry through valueChanged.
            slideSource.addListener(this);
            this.loadAnnotations();
        }

        private synchronized void loadAnnotations() {
            if (!loaded) {
                final ImageLayout format = slideSource.getValue().getFormat();
                // Loading waits until the slide has a real format, because each annotation model
                // is created against it. Until then the call returns and is retried on the next
                // slide change.
                if (format != null && format != VirtualSlideFactory.DEFAULT_IMAGE) {
                    final Collection<Annotation> list;
                    try {
                        list = api.list(mediaSet.getLayer());
                    } catch (final AnnotationApiException ex) {
                        LOGGER.error("Can't load the annotations. [" + mediaSet + "]", ex);
                        // On failure loaded stays false and the listener stays registered, so the
                        // next slide change tries again.
                        return;
                    }
                    for (final Annotation each : list) {
                        // Null entries in the returned list are skipped rather than turned into
                        // models.
                        if (each != null) {
                            eventBus.add(AnnotationModelFactory.create(mediaSet.getLayer(), each, format));
                        }
                    }
                    // The ready flag is set only after every annotation has been added, so readers
                    // of the event see the full list.
                    eventBus.setState(true, "ANNOTATIONS_READY_EVENT");
                    loaded = true;
                    // After a successful load, the listener stops watching the slide and gives its
                    // slide-cache reference back; later changes no longer reach it.
                    unsubscribe();
                }
            }
        }

        private void unsubscribe() {
            // called both after loading and on destroy; only the first call releases the listener
            if (!finished.getAndSet(true)) {
                this.slideSource.removeListener(this);
                this.slideCache.release(slideSource);
            }
        }

        @Override
        public void valueChanged(final ObservableValue<DisplayedSlideDescription> target, final DisplayedSlideDescription value) {
            // Each slide change retries the load; once loaded is true the call does nothing.
            this.loadAnnotations();
        }
    }
}
