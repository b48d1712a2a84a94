package viewer.display;

/**
 * A {@link ParameterSetter} of the image selection (the image order, the active image ...).
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family
 */
public class ParameterSetAction<V, P> extends ParameterSetter<V, P>
{
    public ParameterSetAction(ParameterKey<V, P> key, ParameterModel<P> model)
    {
        super(key, model);
    }
}
