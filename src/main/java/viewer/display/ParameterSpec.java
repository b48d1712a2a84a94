package viewer.display;

/**
 * Holder of the {@link Entry} name of a parameter key used by parameter specifications.
 */
public interface ParameterSpec
{
    /**
     * A parameter key (see {@link ParameterKey}).
     */
    interface Entry<V, P> extends ParameterKey<V, P>
    {
    }
}
