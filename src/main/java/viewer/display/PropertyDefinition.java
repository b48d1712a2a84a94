package viewer.display;

/**
 * Defines a property that each viewer has: creates the supplier of its value for a viewer.
 *
 * @param <V> the type of the property value
 * @param <P> the type of the supplier
 */
public interface PropertyDefinition<V, P extends ValueSupplier<V>> {

    /**
     * @return a new supplier of the property value
     */
    P create();
}
