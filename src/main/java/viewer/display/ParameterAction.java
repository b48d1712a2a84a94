package viewer.display;

/**
 * A {@link ParameterUpdater} of the navigation: the task applies the changes that the subclass makes in
 * {@link #navigate(ParameterEditor)}.
 *
 * @param <P> the parameter family
 */
public abstract class ParameterAction<P> extends ParameterUpdater<P>
{
    protected ParameterAction(ParameterModel<P> model)
    {
        super(model);
    }

    /**
     * Makes the changes of the navigation.
     */
    public abstract void navigate(ParameterEditor<P> editor);

    @Override
    public final void update(ParameterEditor<P> editor)
    {
        navigate(editor);
    }
}
