package viewer.display;

import java.util.Collections;
import java.util.List;

/**
 * Provides the items of a list, as the list holds them at the time they are asked for.
 *
 * @param <T> the type of the items
 */
public class ComponentList<T> implements ComponentProvider<T> {

    private final List<T> items;

    public ComponentList(List<T> items) {
        this.items = items;
    }

    @Override
    public Iterable<T> getValue() {
        return Collections.unmodifiableList(items);
    }
}
