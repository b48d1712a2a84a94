package viewer.display;

/**
 * A {@link ParameterValue} that shows a parameter of a display model (the visibility of an overlay ...).
 *
 * @param <P> the parameter family
 * @param <V> the type of the parameter value
 */
public class ParameterBoundValue<P, V> extends ParameterValue<P, V>
{
    public ParameterBoundValue(ParameterKey<? extends V, P> key, ParameterModel<P> model)
    {
        super(key, model);
    }
}
