package viewer.display;

/**
 * Parameters that follow the model of a source; until a model is given they hold the default values of their
 * own.
 *
 * @param <P> the parameter family
 */
public class ParameterHolderImpl<P> extends StateParameterSource<P> implements ParameterHolder<P>
{
    public ParameterHolderImpl(ParameterSet<P> parameters)
    {
        super(parameters);
    }

    @Override
    public void setSource(StateSource<P> source)
    {
        setState(source);
    }

    @Override
    public StateSource<P> getSource()
    {
        return current();
    }
}
