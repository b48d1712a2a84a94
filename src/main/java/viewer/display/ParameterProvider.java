package viewer.display;

/**
 * Defines a parameter-model property of a component: each viewer gets a model with the default parameter values
 * until a display binds its own.
 *
 * @param <P> the parameter family
 */
public class ParameterProvider<P> extends ObservableMapProvider<P>
{
    public ParameterProvider(ParameterSet<P> parameters)
    {
        super(parameters);
    }
}
