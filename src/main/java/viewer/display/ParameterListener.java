package viewer.display;

/**
 * Told of each committed change of a {@link ParameterModel}.
 *
 * @param <P> the parameter family
 */
public interface ParameterListener<P>
{
    void parameterChanged(ParameterModel<P> model, ParameterChange<P> change);
}
