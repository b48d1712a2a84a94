package viewer.display;

/**
 * Something that listeners of type {@code L} can be attached to.
 *
 * @param <L> the type of the listeners
 */
public interface ListenerSource<L> {

    void addListener(L listener);

    void removeListener(L listener);
}
