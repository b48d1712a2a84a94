package viewer.display;

/**
 * Supplies an observable value of a property for one viewer.
 *
 * @param <T> the type of the observed value
 */
public interface ValueFactory<T> extends ValueSupplier<ObservableValue<T>> {
}
