package viewer.display;

/**
 * The observable values of the parameters of one family: read them, change them in a transaction, listen to
 * the changes.
 *
 * @param <P> the parameter family
 */
public interface ParameterModel<P> extends ParameterView<P>
{
    void addListener(ParameterListener<P> listener);

    void removeListener(ParameterListener<P> listener);

    /**
     * Runs the transaction and commits its changes, then tells the listeners of what changed.
     */
    void update(ParameterTransaction<P> transaction);

    /**
     * A parameter key (see {@link ParameterKey}).
     */
    interface Key<V, P> extends ParameterKey<V, P>
    {
    }
}
