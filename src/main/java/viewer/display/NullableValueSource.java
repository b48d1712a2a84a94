package viewer.display;

/**
 * Defines a property of each viewer whose value may be null, starting from a given value (often null).
 *
 * @param <T> the type of the value
 */
public class NullableValueSource<T> implements ValueProviderFactory<T, ValueProvider<T>> {

    private final T initialValue;

    public NullableValueSource(T initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    public ValueProvider<T> create() {
        return new ValueProvider<T>(initialValue);
    }
}
