package viewer.display;

/**
 * A property that each slide (display context) has its own value of.
 *
 * @param <K> the type of the slides
 * @param <V> the type of the value
 */
public interface SlideProperties<K, V> extends BoundProvider<K, V> {

    /**
     * @return the value of the given slide
     */
    V get(K slide);
}
