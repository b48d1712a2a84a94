package viewer.display;

/**
 * Told about the slides (display contexts) of the viewer as they come, go and take turns being active.
 *
 * @param <K> the type of the slides
 */
public interface SlideWatcher<K> {

    /**
     * A slide was opened within its parent.
     */
    void onTransition(K slide, K parent);

    /**
     * A slide of the parent is gone (closed or replaced).
     */
    void onReplaced(K slide, K parent);

    /**
     * The active slide of the given owner is about to change.
     */
    void onClosed(K owner);

    /**
     * The given slide is now the active slide of the owner.
     */
    void onSwapped(K slide, K owner);
}
