package viewer.display;

/**
 * Lets actions be performed while a parameter holds another value than its default (a tape has a start, an
 * end ...).
 *
 * @param <P> the parameter family
 */
public class ParameterValueModifier<P> extends ParameterActionBase<P>
{
    private final ParameterKey<?, P> key;

    public ParameterValueModifier(ParameterModel<P> parameters, ParameterKey<?, P> key)
    {
        super(parameters, key);
        this.key = key;
    }

    @Override
    protected boolean isEnabled(ActionContext<?> context, String source)
    {
        return parameters.isSet(key);
    }
}
