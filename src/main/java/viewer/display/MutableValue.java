package viewer.display;

/**
 * A value that its owner sets, or lets follow another observable value, and others observe.
 *
 * @param <T> the type of the value
 */
public class MutableValue<T> extends ValueHolder<T> {

    public MutableValue(T initialValue) {
        super(initialValue);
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
}
