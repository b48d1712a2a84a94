package viewer.display;

/**
 * A {@link ParameterSet} under its group name.
 */
public interface ParameterGroup<P> extends ParameterSet<P>
{
}
