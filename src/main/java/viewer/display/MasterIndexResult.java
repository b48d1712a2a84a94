package viewer.display;

import java.util.NoSuchElementException;

/**
 * A value that may be absent (the result of a look-up, such as a DICOM attribute or a stored setting).
 *
 * @param <T> the type of the value
 */
public final class MasterIndexResult<T> {

    private static final MasterIndexResult<?> EMPTY = new MasterIndexResult<Object>(null);

    private final T value;

    private MasterIndexResult(T value) {
        this.value = value;
    }

    /**
     * @return a result holding the given value, which must not be null
     */
    public static <T> MasterIndexResult<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new MasterIndexResult<T>(value);
    }

    /**
     * @return a result holding the given value, or the empty result when it is null
     */
    public static <T> MasterIndexResult<T> ofNullable(T value) {
        return value == null ? MasterIndexResult.<T>empty() : new MasterIndexResult<T>(value);
    }

    /**
     * @return the result without a value
     */
    @SuppressWarnings("unchecked")
    public static <T> MasterIndexResult<T> empty() {
        return (MasterIndexResult<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * @return the value
     * @throws NoSuchElementException when there is none
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MasterIndexResult)) {
            return false;
        }
        Object otherValue = ((MasterIndexResult<?>) other).value;
        return value == null ? otherValue == null : value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "MasterIndexResult.empty" : "MasterIndexResult[" + value + "]";
    }
}
