package viewer.display;

/**
 * Something that supplies a current value.
 *
 * @param <T> the type of the value
 */
public interface ValueSource2<T> extends Holder<T> {

    T getValue();

    @Override
    default T get() {
        return getValue();
    }
}
