package viewer.display;

/**
 * The parameter model of a scope in which a component keeps no model of its own: it holds the default values of
 * its parameters and keeps none of the values set on it (compare {@link CachingModelSource}).
 *
 * @param <P> the parameter family
 */
public class SimpleModelSource<P> extends ConstantStateSource<P> implements ModelSource<P> {

    public SimpleModelSource(ParameterSet<P> parameters) {
        super(parameters);
    }
}
