package viewer.display;

/**
 * A slot for a media set shown for a while: it follows the media set value bound to it, and goes back to its
 * initial value when cleared.
 *
 * @param <T> the type of the media set value
 */
public class MediaSetSlot<T> extends ValueHolder<T> {

    private final T initialValue;

    public MediaSetSlot(T initialValue) {
        super(initialValue);
        this.initialValue = initialValue;
    }

    /**
     * Follows the given value from now on (instead of the one followed so far).
     */
    public void bind(ObservableValue<T> source) {
        bindTo(source);
    }

    /**
     * Stops following the bound value and goes back to the initial value.
     */
    public void clear() {
        unbind();
        set(initialValue);
    }
}
