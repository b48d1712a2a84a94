package viewer.display;

/**
 * A {@link ParameterModel} under its store name: the owner of the parameter values.
 */
public interface ParameterStore<P> extends ParameterModel<P>
{
}
