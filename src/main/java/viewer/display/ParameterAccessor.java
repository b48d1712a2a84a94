package viewer.display;

/**
 * Reads one parameter of a model.
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family
 */
public interface ParameterAccessor<V, P>
{
    /**
     * @return the current value of the parameter
     */
    V getValue();

    /**
     * @return whether the parameter holds another value than its default
     */
    boolean isSet();
}
