package viewer.display;

/**
 * A {@link ParameterModel} holding the state parameters of a component (navigation, viewer layout, overlays ...).
 *
 * @param <P> the parameter family
 */
public interface StateSource<P> extends ParameterModel<P> {
}
