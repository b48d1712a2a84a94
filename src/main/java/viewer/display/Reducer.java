package viewer.display;

/**
 * Combines two results into one (for instance the larger of two estimates).
 *
 * @param <T> the type of the results
 */
public interface Reducer<T> {

    T reduce(T first, T second);
}
