package viewer.display;

/**
 * A parameter model that keeps the values set on it (for the lifetime of the component that made it), starting
 * from the default values of its parameters.
 *
 * @param <P> the parameter family
 */
public class CachingModelSource<P> extends StateValue<P> implements ModelSource<P> {

    public CachingModelSource(ParameterSet<P> parameters) {
        super(parameters);
    }
}
