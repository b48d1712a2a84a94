package viewer.display;

/**
 * Defines a property whose value is the same constant in every viewer.
 *
 * @param <T> the type of the value
 */
public class ConstantFactory<T> implements PropertyDefinition<ObservableValue<T>, ValueFactory<T>> {

    private final T value;

    public ConstantFactory(T value) {
        this.value = value;
    }

    @Override
    public ValueFactory<T> create() {
        final ObservableValue<T> constant = new ConstantValue<T>(value);
        return new ValueFactory<T>() {
            @Override
            public ObservableValue<T> get() {
                return constant;
            }
        };
    }
}
