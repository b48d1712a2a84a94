package viewer.display;

/**
 * A {@link ParameterReader} under its view name: what a model or an editor shows of the parameter values.
 */
public interface ParameterView<P> extends ParameterReader<P>
{
}
