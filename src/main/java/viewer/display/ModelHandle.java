package viewer.display;

/**
 * The model of a property in each context (see {@link ObservableMap}).
 *
 * @param <K> the type of the contexts
 * @param <V> the type of the models
 */
public interface ModelHandle<K, V> extends ObservableMap<K, V> {
}
