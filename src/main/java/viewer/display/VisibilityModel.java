package viewer.display;

import java.util.List;

/**
 * The items visible in a view: set by the view, observed by the others.
 *
 * @param <T> the type of the item keys
 */
public interface VisibilityModel<T> extends VisibilityState<T> {

    /**
     * Makes the given items the visible ones.
     */
    void setVisible(List<T> visible);

    /**
     * No item is visible any more.
     */
    void clear();
}
