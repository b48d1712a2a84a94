package viewer.display;

/**
 * Holds one result, such as the value a callback delivers for the code that started it to pick up.
 *
 * @param <T> the type of the result
 */
public class ResultHolder<T> {

    private volatile T value;

    public ResultHolder() {
    }

    public ResultHolder(T value) {
        this.value = value;
    }

    /**
     * @return the result set last, null if none was set
     */
    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
