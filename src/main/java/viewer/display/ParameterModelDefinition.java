package viewer.display;

/**
 * Defines the parameter-model property through which a component filters the parameters of each display (see
 * {@link ObservableMapProvider}).
 *
 * @param <P> the parameter family
 */
public class ParameterModelDefinition<P> extends ObservableMapProvider<P>
{
    public ParameterModelDefinition(ParameterSet<P> parameters)
    {
        super(parameters);
    }
}
