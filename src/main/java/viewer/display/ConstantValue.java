package viewer.display;

/**
 * An observable value that never changes, so its listeners are never called.
 *
 * @param <T> the type of the value
 */
public class ConstantValue<T> extends ValueHolder.Fixed<T> {

    public ConstantValue(T value) {
        super(value);
    }
}
