package viewer.display;

/**
 * Base of the change listeners that handle a change in a protected method of their own.
 *
 * @param <T> the type of the source
 */
public abstract class ObserverAdapter<T> implements ChangeObserver<T>, Listener<T> {

    @Override
    public final void onChange(T source) {
        handleChange(source);
    }

    protected abstract void handleChange(T source);
}
