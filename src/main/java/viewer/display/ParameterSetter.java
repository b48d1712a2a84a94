package viewer.display;

/**
 * Creates the task of a value action that sets a parameter to the action value (the viewport size, the layer
 * to show ...).
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family
 */
public class ParameterSetter<V, P> extends ParameterValueAction<V, P>
{
    public ParameterSetter(ParameterKey<V, P> key, ParameterModel<P> model)
    {
        super(key, model);
    }
}
