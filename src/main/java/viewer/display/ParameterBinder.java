package viewer.display;

/**
 * A {@link ParameterValueAction} whose changes the subclass always derives from the action value.
 *
 * @param <T> the type of the action value
 * @param <P> the parameter family
 */
public abstract class ParameterBinder<T, P> extends ParameterValueAction<T, P>
{
    protected ParameterBinder(ParameterModel<P> model)
    {
        super(model);
    }

    @Override
    protected abstract ParameterTransaction<P> createTransaction(T value);
}
