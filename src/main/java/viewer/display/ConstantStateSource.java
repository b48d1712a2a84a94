package viewer.display;

/**
 * State parameters that keep their default values: a transaction runs against a scratch copy whose changes are
 * dropped, so the values never change and the listeners are never told of anything (the state of an empty
 * annotation collection).
 *
 * @param <P> the parameter family
 */
public class ConstantStateSource<P> extends ParameterStoreImpl<P> implements StateSource<P> {

    private final ParameterSet<P> parameters;

    public ConstantStateSource(ParameterSet<P> parameters) {
        super(parameters);
        this.parameters = parameters;
    }

    @Override
    public void update(ParameterTransaction<P> transaction) {
        new ParameterStoreImpl<P>(parameters).update(transaction);
    }
}
