package viewer.display;

import java.util.List;

/**
 * Receives which items are visible in a view.
 *
 * @param <T> the type of the item keys
 */
public interface VisibilityState<T> {

    /**
     * Makes the given items the visible ones.
     */
    void setVisible(List<T> visible);

    /**
     * No item is visible any more.
     */
    void clear();
}
