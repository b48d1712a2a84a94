package viewer.display;

/**
 * An observable value that its owner sets; the listeners are told of each different value.
 *
 * @param <T> the type of the value
 */
public class ObservableValueImpl<T> extends ValueHolder<T> {

    public ObservableValueImpl(T initialValue) {
        super(initialValue);
    }
}
