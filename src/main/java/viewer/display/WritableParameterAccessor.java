package viewer.display;

/**
 * Reads and sets one parameter of a model.
 *
 * @param <T> the type the value is read as
 * @param <TM> the type the value is set with
 * @param <P> the parameter family
 */
public interface WritableParameterAccessor<T, TM, P> extends ParameterAccessor<T, P>
{
    /**
     * Sets the parameter at once (in a change of its own).
     */
    void setValue(TM value);
}
