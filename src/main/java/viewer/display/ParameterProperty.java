package viewer.display;

/**
 * A {@link ParameterValue} that a context hands out as its property (the active viewport, the viewport grid ...).
 *
 * @param <P> the parameter family
 * @param <V> the type of the parameter value
 */
public class ParameterProperty<P, V> extends ParameterValue<P, V>
{
    public ParameterProperty(ParameterKey<? extends V, P> key, ParameterModel<P> model)
    {
        super(key, model);
    }
}
