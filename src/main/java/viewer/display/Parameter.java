package viewer.display;

/**
 * Holder of the {@link Key} name of a parameter key.
 */
public interface Parameter
{
    /**
     * A parameter key (see {@link ParameterKey}).
     */
    interface Key<V, P> extends ParameterKey<V, P>
    {
    }
}
