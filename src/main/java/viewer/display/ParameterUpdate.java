package viewer.display;

/**
 * A {@link ParameterTransaction} under its update name.
 */
public interface ParameterUpdate<P> extends ParameterTransaction<P>
{
}
