package viewer.display;

/**
 * The model of a property bound in each context (see {@link ObservableMap}).
 *
 * @param <K> the type of the contexts
 * @param <V> the type of the models
 */
public interface ModelBinding<K, V> extends ObservableMap<K, V> {
}
