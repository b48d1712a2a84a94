package viewer.display;

/**
 * A value that tells its listeners when it changes (a {@link ValueListener} is such a listener).
 *
 * @param <T> the type of the value
 */
public interface ObservableValue<T> extends ValueSource2<T> {

    void addListener(ChangeListener4<ObservableValue<T>, T> listener);

    void removeListener(ChangeListener4<ObservableValue<T>, T> listener);
}
