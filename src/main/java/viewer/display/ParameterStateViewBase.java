package viewer.display;

/**
 * The plain way of a {@link ParameterStateBase} to take changes: the transaction runs over a
 * {@link ParameterChangeSet} of the state, and the values that changed are committed at once.
 *
 * @param <P> the parameter family
 */
public class ParameterStateViewBase<P> implements ParameterStateView<P>
{
    private final ParameterStateBase<P> state;

    public ParameterStateViewBase(ParameterStateBase<P> state)
    {
        this.state = state;
    }

    @Override
    public void edit(ParameterTransaction<P> transaction)
    {
        ParameterChangeSet<P> changes = new ParameterChangeSet<P>(state);
        transaction.apply(changes);
        if (changes.hasChanges())
        {
            state.applyChanges(changes.getChanges());
        }
    }
}
