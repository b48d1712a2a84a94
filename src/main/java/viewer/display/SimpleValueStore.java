package viewer.display;

/**
 * A value kept in memory between uses.
 *
 * @param <T> the type of the value
 */
public class SimpleValueStore<T> implements ValueStore<T> {

    private volatile T value;

    public SimpleValueStore(T initialValue) {
        this.value = initialValue;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }
}
