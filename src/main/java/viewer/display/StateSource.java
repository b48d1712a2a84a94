package viewer.display;

/**
 * A {@link ParameterStore} holding the state parameters of a component (navigation, viewer layout, overlays ...).
 *
 * @param <P> the parameter family
 */
public interface StateSource<P> extends ParameterStore<P> {
}
