package viewer.display;

/**
 * Base of the action conditions on parameters: watches the given parameters of a model (all, if none is given)
 * and tells the listeners of the condition each time one of them changes. A subclass decides through
 * {@link #isEnabled(ActionContext, String)}, reading {@link #parameters}.
 *
 * @param <P> the parameter family
 */
public abstract class ParameterActionBase<P> extends ActionStateBase
{
    protected final ParameterModel<P> parameters;
    private final ParameterKey<?, P>[] keys;
    private final ParameterListener<P> listener = new ParameterListener<P>()
    {
        @Override
        public void parameterChanged(ParameterModel<P> model, ParameterChange<P> change)
        {
            if (keys.length == 0 || change.contains(keys))
            {
                fireStateChanged();
            }
        }
    };

    @SafeVarargs
    protected ParameterActionBase(ParameterModel<P> parameters, ParameterKey<?, P>... keys)
    {
        this.parameters = parameters;
        this.keys = keys.clone();
        parameters.addListener(listener);
    }

    /**
     * Stops watching the parameters and drops the listeners.
     */
    @Override
    public void destroy()
    {
        try
        {
            parameters.removeListener(listener);
        }
        finally
        {
            super.destroy();
        }
    }
}
