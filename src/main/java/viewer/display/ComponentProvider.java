package viewer.display;

/**
 * Gives the current items of a collection (the components of the viewer, the media of a set ...).
 *
 * @param <T> the type of the items
 */
public interface ComponentProvider<T> extends ValueSource2<Iterable<T>> {
}
