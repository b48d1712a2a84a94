package viewer.display;

/**
 * Binds a parameter to the user interface both ways: observes its value (a toggle button shows it) and, as the
 * task of a value action, sets it to the action value.
 *
 * @param <P> the parameter family
 * @param <V> the type of the parameter value
 */
public class ParameterBinding<P, V> extends ParameterValue<P, V> implements ActionFactory<V>
{
    private final ParameterKey<V, P> key;

    public ParameterBinding(ParameterKey<V, P> key, ParameterModel<P> model)
    {
        super(key, model);
        this.key = key;
    }

    @Override
    public Action2 createAction(final V value, String actionName)
    {
        return new Action2()
        {
            @Override
            public void run()
            {
                getModel().update(new ParameterTransaction<P>()
                {
                    @Override
                    public void apply(ParameterEditor<P> editor)
                    {
                        editor.set(key, value);
                    }
                });
            }
        };
    }
}
