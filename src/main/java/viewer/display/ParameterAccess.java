package viewer.display;

/**
 * The state parameters of a component for one media shown in one display.
 *
 * @param <P> the parameter family
 */
public interface ParameterAccess<P> extends StateSource<P>
{
}
