package viewer.display;

/**
 * A {@link ParameterSetImpl} under its group name.
 */
public class ParameterGroupImpl<P> extends ParameterSetImpl<P>
{
    @SafeVarargs
    public ParameterGroupImpl(ParameterKey<?, P>... keys)
    {
        super(keys);
    }
}
