package viewer.display;

/**
 * Something that keeps a value per slide and follows the slides of the viewer to do so.
 *
 * @param <K> the type of the slides
 * @param <V> the type of the value kept per slide
 */
public interface SlideSubscription<K, V> extends SlideWatcher<K> {
}
