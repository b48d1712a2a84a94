package viewer.display;

/**
 * A value that its owner sets, or lets follow another observable value, and others observe. A reset gives it back
 * its initial value.
 *
 * @param <T> the type of the value
 */
public class MutableValue<T> extends ValueHolder<T> implements ValueRef<T>, ValueHandle<T> {

    private final T initialValue;

    public MutableValue(T initialValue) {
        super(initialValue);
        this.initialValue = initialValue;
    }

    public void setValue(T value) {
        set(value);
    }

    public void setSource(ObservableValue<T> source) {
        bindTo(source);
    }

    public void clearSource() {
        unbind();
    }

    /**
     * Gives the value back its initial value.
     */
    @Override
    public void reset() {
        set(initialValue);
    }
}
