package viewer.display;

/**
 * Makes the viewers (cells of the viewport grid) when the grid grows.
 *
 * @param <T> the type of the viewers
 */
public interface ViewerPool<T> {

    /**
     * @return a new viewer
     */
    T create();
}
