package viewer.display;

/**
 * A value made per context (per display of the viewer) by a factory: {@link #resolve} gives the value of a
 * context, {@link #bind} sets it.
 *
 * @param <K> the type of the contexts
 * @param <V> the type of the values
 */
public interface BoundProvider<K, V> extends ModelHandle<K, V>, ModelBinding<K, V>, ParameterLoader<K, V> {
}
