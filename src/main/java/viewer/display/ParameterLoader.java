package viewer.display;

/**
 * The parameter model of each context, as a component defined it through a {@link ParameterProvider}: a
 * context binds its model, and the model of a context is resolved from the bindings.
 *
 * @param <K> the type of the contexts
 * @param <V> the type of the models
 */
public interface ParameterLoader<K, V> extends ObservableMap<K, V>
{
}
