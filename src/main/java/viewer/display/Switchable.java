package viewer.display;

/**
 * An object that stands for another one it can be switched to (such as an annotation collection that shows the
 * collection of the current slide, or an empty one).
 *
 * @param <T> the type of the objects
 */
public interface Switchable<T> {

    /**
     * @return the switchable object itself, as the type it stands for
     */
    T self();

    /**
     * @return the object switched to now
     */
    T active();

    /**
     * Switches back to the default object.
     *
     * @return the object that was active
     */
    T take();

    /**
     * Switches to the object.
     */
    void set(T value);
}
