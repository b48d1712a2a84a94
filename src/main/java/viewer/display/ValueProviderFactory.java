package viewer.display;

/**
 * Defines a property that each viewer has, whose value is held by a {@link ValueProvider}.
 *
 * @param <V> the type of the property value
 * @param <P> the type of the provider
 */
public interface ValueProviderFactory<V, P extends ValueProvider<V>> extends PropertyDefinition<V, P> {
}
