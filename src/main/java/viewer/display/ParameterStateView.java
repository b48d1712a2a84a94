package viewer.display;

import org.apache.log4j.Logger;

/**
 * The way a {@link ParameterStateBase} takes changes: runs a transaction over the state and commits what
 * changed.
 *
 * @param <P> the parameter family
 */
public interface ParameterStateView<P>
{
    /** The view of a state that takes no more changes (it was destroyed): it drops each transaction. */
    ParameterStateView EMPTY = new ParameterStateView()
    {
        @Override
        public void edit(ParameterTransaction transaction)
        {
            Logger.getLogger(ParameterStateView.class).debug("Dropped a change of a destroyed state: " + transaction);
        }
    };

    /**
     * Runs the transaction over the state and commits its changes.
     */
    void edit(ParameterTransaction<P> transaction);
}
