package viewer.display;

/**
 * The state parameters of a model, starting from their default values and kept by the model until it destroys
 * them.
 *
 * @param <P> the parameter family
 */
public class DefaultStateSource<P> extends StateValue<P> implements MutableStateSource<P> {

    public DefaultStateSource(ParameterSet<P> parameters) {
        super(parameters);
    }
}
