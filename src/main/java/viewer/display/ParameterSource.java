package viewer.display;

/**
 * The state parameters of one user (an overlay, a display ...), held by the user itself.
 *
 * @param <P> the parameter family
 */
public class ParameterSource<P> extends StateValue<P>
{
    public ParameterSource(ParameterSet<P> parameters)
    {
        super(parameters);
    }
}
