package viewer.display;

/**
 * Creates the task of a reset action: the task gives a parameter back its default value.
 *
 * @param <P> the parameter family
 */
public class ParameterCondition<P> extends ParameterUpdater<P>
{
    private final ParameterKey<?, P> key;

    public ParameterCondition(ParameterModel<P> model, ParameterKey<?, P> key)
    {
        super(model);
        this.key = key;
    }

    @Override
    public void update(ParameterEditor<P> editor)
    {
        editor.reset(key);
    }
}
