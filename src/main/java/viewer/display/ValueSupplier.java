package viewer.display;

/**
 * Supplies the value of a property for one viewer.
 *
 * @param <V> the type of the value
 */
public interface ValueSupplier<V> extends Holder<V> {
}
