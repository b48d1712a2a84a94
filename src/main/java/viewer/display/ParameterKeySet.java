package viewer.display;

/**
 * A {@link ParameterSet} under its key-set name.
 */
public interface ParameterKeySet<P> extends ParameterSet<P>
{
}
