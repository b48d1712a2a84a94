package viewer.display;

/**
 * Creates the task of a simple action that changes parameters: the task applies, in one transaction of the
 * model, the changes that the subclass makes in {@link #update(ParameterEditor)}.
 *
 * @param <P> the parameter family
 */
public abstract class ParameterUpdater<P> implements ActionFactoryProvider
{
    private final ParameterModel<P> model;

    protected ParameterUpdater(ParameterModel<P> model)
    {
        this.model = model;
    }

    /**
     * Makes the changes of the action.
     */
    public abstract void update(ParameterEditor<P> editor);

    @Override
    public Action2 createAction(String actionName)
    {
        return new Action2()
        {
            @Override
            public void run()
            {
                model.update(new ParameterTransaction<P>()
                {
                    @Override
                    public void apply(ParameterEditor<P> editor)
                    {
                        update(editor);
                    }
                });
            }
        };
    }
}
