package viewer.display;

/**
 * Listener of an observable value of the media set (the slide shown, its attributes, the pointer of a display
 * ...): told the value and its new content after each change.
 *
 * @param <T> the type of the value
 */
public interface MediaSetListener<T> extends ValueListener<T> {
}
