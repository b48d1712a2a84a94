package viewer.display;

/**
 * The state parameters of one view (of a trace mask, a grid ...), held by the view itself.
 *
 * @param <P> the parameter family
 */
public class StateValue<P> extends ParameterStoreImpl<P> implements StateSource<P> {

    public StateValue(ParameterSet<P> parameters) {
        super(parameters);
    }
}
