package viewer.display;

/**
 * State parameters that follow the state chosen for the slide shown (the sub-images loaded for it ...), or hold
 * the default values while none is chosen.
 *
 * @param <P> the parameter family
 */
public class ParameterState<P> extends StateParameterSource<P>
{
    private StateSource<P> chosen;

    public ParameterState(ParameterSet<P> parameters)
    {
        super(parameters);
    }

    @Override
    public void setState(StateSource<P> state)
    {
        synchronized (this)
        {
            chosen = state;
        }
        super.setState(state);
    }

    /**
     * @return whether a state is chosen
     */
    public synchronized boolean hasValue()
    {
        return chosen != null;
    }

    /**
     * @return the state chosen, or null
     */
    public synchronized StateSource<P> getValue()
    {
        return chosen;
    }
}
