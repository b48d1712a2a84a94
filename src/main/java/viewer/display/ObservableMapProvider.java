package viewer.display;

/**
 * Defines the parameter-model property of a component: each viewer gets a provider whose value is a model with
 * the default parameter values until another model is set.
 *
 * @param <P> the parameter family
 */
public class ObservableMapProvider<P>
    implements ValueProviderFactory<ParameterModel<P>, ValueProvider<ParameterModel<P>>> {

    private final ParameterSet<P> parameters;

    public ObservableMapProvider(ParameterSet<P> parameters) {
        this.parameters = parameters;
    }

    /** @return the parameters of the models */
    public ParameterSet<P> getParameters() {
        return parameters;
    }

    @Override
    public ValueProvider<ParameterModel<P>> create() {
        return new ValueProvider<ParameterModel<P>>(new StateValue<P>(parameters));
    }
}
