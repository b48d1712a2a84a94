package viewer.display;

/**
 * The parameter model shared by the views bound to one key of a parameter binding.
 *
 * @param <P> the parameter family
 */
public interface BindingModel<P> extends ParameterModel<P> {
}
