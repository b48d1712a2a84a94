package viewer.display;

/**
 * Provides a value that its owner sets (a user's choice, the item of a view ...) and others observe.
 *
 * @param <T> the type of the value
 */
public class ValueProvider<T> extends MutableValue<T> implements ValueSupplier<T> {

    public ValueProvider(T initialValue) {
        super(initialValue);
    }
}
