package viewer.display;

/**
 * Parameters that follow the model of a source (the trace of the slide shown ...).
 *
 * @param <P> the parameter family
 */
public interface ParameterHolder<P> extends StateSource<P>
{
    /**
     * Follows the given model from now on; null means none (the default values).
     */
    void setSource(StateSource<P> source);

    /**
     * @return the model followed
     */
    StateSource<P> getSource();
}
