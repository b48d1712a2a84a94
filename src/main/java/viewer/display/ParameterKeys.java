package viewer.display;

/**
 * Holder of the {@link Entry} key name and of the {@link SimpleKey} implementation.
 */
public final class ParameterKeys
{
    private ParameterKeys()
    {
    }

    /**
     * A parameter key (see {@link ParameterKey}).
     */
    public interface Entry<V, P> extends ParameterKey<V, P>
    {
    }

    /**
     * A plain parameter key: the parameter constant and its default value.
     */
    public static class SimpleKey<V, P> extends ParameterKeyImpl<V, P>
    {
        public SimpleKey(P parameter, V defaultValue)
        {
            super(parameter, defaultValue);
        }
    }
}
