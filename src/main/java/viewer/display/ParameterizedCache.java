package viewer.display;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a parameter state per slide, under the cache key of the slide ({@link #getSlideCacheKey}): a slide asked
 * for the first time gets a new state with the default values ({@link #loadSlide}, which a subclass fills), and
 * the state of a slide shown ({@link #applyValue}) is handed to {@link #applyResult}, which may {@link #store} it
 * for the next time the slide is asked for.
 *
 * @param <K> the type of the slides
 * @param <M> the type the users give back
 * @param <P> the parameter family of the state
 */
public abstract class ParameterizedCache<K, M, P> implements SlideImageProvider<K, P> {

    private final ParameterSet<P> parameters;
    private final Map<AnnotationLayer, CacheReference<K, BindingModel<P>, M, StateSource<P>>> loaded =
        new HashMap<AnnotationLayer, CacheReference<K, BindingModel<P>, M, StateSource<P>>>();
    private final Map<AnnotationLayer, CacheReference<K, BindingModel<P>, M, StateSource<P>>> stored =
        new HashMap<AnnotationLayer, CacheReference<K, BindingModel<P>, M, StateSource<P>>>();

    protected ParameterizedCache(ParameterSet<P> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the key under which the state of the slide is kept
     */
    protected abstract AnnotationLayer getSlideCacheKey(K slide);

    /**
     * Receives the entry of a state that is shown.
     */
    protected abstract void applyResult(CacheReference<K, BindingModel<P>, M, StateSource<P>> reference);

    /**
     * Keeps the entry, so that its slide gets its state again.
     */
    protected void store(CacheReference<K, BindingModel<P>, M, StateSource<P>> reference) {
        AnnotationLayer key = getSlideCacheKey(reference.getKey());
        synchronized (this) {
            loaded.remove(key);
            stored.put(key, reference);
        }
    }

    /**
     * @return a new entry for the slide, holding the default values
     */
    public CacheReference<K, BindingModel<P>, M, StateSource<P>> loadSlide(K slide) {
        return new Entry<K, M, P>(slide, new Model<P>(parameters));
    }

    @Override
    public StateSource<P> getParameterValue(K slide) {
        AnnotationLayer key = getSlideCacheKey(slide);
        synchronized (this) {
            CacheReference<K, BindingModel<P>, M, StateSource<P>> reference = stored.get(key);
            if (reference == null) {
                reference = loaded.get(key);
            }
            if (reference != null) {
                return reference.getState();
            }
        }
        CacheReference<K, BindingModel<P>, M, StateSource<P>> reference = loadSlide(slide);
        synchronized (this) {
            loaded.put(key, reference);
        }
        return reference.getState();
    }

    @Override
    public void applyValue(StateSource<P> state) {
        CacheReference<K, BindingModel<P>, M, StateSource<P>> reference = find(loaded, state);
        if (reference == null) {
            reference = find(stored, state);
        }
        if (reference != null) {
            applyResult(reference);
        }
    }

    private synchronized CacheReference<K, BindingModel<P>, M, StateSource<P>> find(
        Map<AnnotationLayer, CacheReference<K, BindingModel<P>, M, StateSource<P>>> entries, StateSource<P> state) {
        for (CacheReference<K, BindingModel<P>, M, StateSource<P>> reference : entries.values()) {
            if (reference.getState() == state) {
                return reference;
            }
        }
        return null;
    }

    /** The state of one slide. */
    private static final class Model<P> extends StateValue<P> implements BindingModel<P> {
        private Model(ParameterSet<P> parameters) {
            super(parameters);
        }
    }

    /** The entry of one slide: hands its model itself to the users. */
    private static final class Entry<K, M, P> implements CacheReference<K, BindingModel<P>, M, StateSource<P>> {
        private final K slide;
        private final Model<P> model;

        private Entry(K slide, Model<P> model) {
            this.slide = slide;
            this.model = model;
        }

        @Override
        public K getKey() {
            return slide;
        }

        @Override
        public BindingModel<P> getModel() {
            return model;
        }

        @Override
        public StateSource<P> getState() {
            return model;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean hasTileMatching(ModelPredicate<? super StateSource<P>> predicate) {
            return predicate.accepts(model);
        }

        @Override
        public void destroy() {
            model.destroy();
        }
    }
}
