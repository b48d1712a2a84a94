package viewer.display;

/**
 * Lets a reset action be performed while there is something to reset: the parameter holds another value than
 * its default.
 *
 * @param <P> the parameter family
 */
public class ParameterReset<P> extends ParameterValueModifier<P>
{
    public ParameterReset(ParameterModel<P> parameters, ParameterKey<?, P> key)
    {
        super(parameters, key);
    }
}
