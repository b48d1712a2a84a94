package viewer.display;

/**
 * Creates the task of a value action that changes parameters in one transaction: by default it sets a parameter
 * to the action value; a subclass derives other changes from the value in {@link #createTransaction}.
 *
 * @param <T> the type of the action value
 * @param <P> the parameter family
 */
public class ParameterValueAction<T, P> extends ValueParameterAction<T, P>
{
    private final ParameterKey<T, P> key;

    /**
     * An action that sets the parameter to the action value.
     */
    public ParameterValueAction(ParameterKey<T, P> key, ParameterModel<P> model)
    {
        super(model);
        if (key == null)
        {
            throw new IllegalArgumentException("key is null");
        }
        this.key = key;
    }

    /**
     * An action whose changes the subclass makes in {@link #createTransaction}.
     */
    protected ParameterValueAction(ParameterModel<P> model)
    {
        super(model);
        this.key = null;
    }

    /**
     * @return the changes to make for the value: the parameter set to it, unless a subclass says otherwise
     */
    protected ParameterTransaction<P> createTransaction(final T value)
    {
        if (key == null)
        {
            throw new IllegalStateException(getClass().getName() + " sets no parameter of its own");
        }
        return new ParameterTransaction<P>()
        {
            @Override
            public void apply(ParameterEditor<P> editor)
            {
                editor.set(key, value);
            }
        };
    }

    @Override
    protected final ParameterTransaction<P> wrap(T value)
    {
        return createTransaction(value);
    }
}
