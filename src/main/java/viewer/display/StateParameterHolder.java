package viewer.display;

/**
 * State parameters that follow a state chosen by the holder (the state of the annotations of the slide shown),
 * or hold the default values while none is chosen. Its listeners are told of the changes of the state followed,
 * and of the parameters that differ when it switches states.
 *
 * @param <P> the parameter family
 */
public interface StateParameterHolder<P> extends StateSource<P> {

    /**
     * Follows the given state from now on; null means none.
     */
    void setState(StateSource<P> state);

    /**
     * Follows no state any more: back to the default values.
     */
    void clear();
}
