package viewer.display;

/**
 * A {@link ParameterSetImpl} under its key-set name.
 */
public class ParameterKeySetImpl<P> extends ParameterSetImpl<P>
{
    @SafeVarargs
    public ParameterKeySetImpl(ParameterKey<?, P>... keys)
    {
        super(keys);
    }
}
