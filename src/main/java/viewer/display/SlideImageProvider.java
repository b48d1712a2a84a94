package viewer.display;

/**
 * Keeps a parameter state per slide (the sub-images of a slide ...), loading it for a slide when first asked.
 *
 * @param <K> the type of the slides
 * @param <P> the parameter family of the state
 */
public interface SlideImageProvider<K, P> {

    /**
     * @return the parameter state of the given slide
     */
    StateSource<P> getParameterValue(K slide);

    /**
     * Applies a state got from {@link #getParameterValue} (for the slide shown again).
     */
    void applyValue(StateSource<P> state);
}
