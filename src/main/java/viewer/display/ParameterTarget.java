package viewer.display;

/**
 * The parameters that a {@link ParameterChangeSet} collects changes for: the change set reads the values it
 * has not changed from here.
 *
 * @param <P> the parameter family
 */
public interface ParameterTarget<P> extends ParameterView<P>
{
}
