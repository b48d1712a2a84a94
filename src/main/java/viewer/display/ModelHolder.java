package viewer.display;

/**
 * Parameters that follow the model held (the model of the media shown in a display).
 *
 * @param <P> the parameter family
 */
public interface ModelHolder<P> extends StateSource<P> {

    /**
     * Holds and follows the given model from now on.
     */
    void set(StateSource<P> model);

    /**
     * @return the model held
     */
    StateSource<P> get();
}
