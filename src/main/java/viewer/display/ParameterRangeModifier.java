package viewer.display;

/**
 * Lets actions be performed while a parameter holds its default value (no tape end is set yet ...).
 *
 * @param <P> the parameter family
 */
public class ParameterRangeModifier<P> extends ParameterActionBase<P>
{
    private final ParameterKey<?, P> key;

    public ParameterRangeModifier(ParameterModel<P> parameters, ParameterKey<?, P> key)
    {
        super(parameters, key);
        this.key = key;
    }

    @Override
    protected boolean isEnabled(ActionContext<?> context, String source)
    {
        return !parameters.isSet(key);
    }
}
