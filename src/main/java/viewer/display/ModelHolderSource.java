package viewer.display;

/**
 * Parameters that follow the model held; until a model is held they hold the default values of their own.
 *
 * @param <P> the parameter family
 */
public class ModelHolderSource<P> extends StateParameterSource<P> implements ModelHolder<P> {

    public ModelHolderSource(ParameterSet<P> parameters) {
        super(parameters);
    }

    @Override
    public void set(StateSource<P> model) {
        setState(model);
    }

    @Override
    public StateSource<P> get() {
        return current();
    }
}
