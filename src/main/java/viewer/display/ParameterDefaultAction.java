package viewer.display;

/**
 * Creates the task of a simple action that sets a parameter to a given value (switch to the viewer tab, hide
 * the map ...).
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family
 */
public class ParameterDefaultAction<V, P> extends ParameterUpdater<P>
{
    private final ParameterKey<V, P> key;
    private final V value;

    public ParameterDefaultAction(ParameterKey<V, P> key, V value, ParameterModel<P> model)
    {
        super(model);
        this.key = key;
        this.value = value;
    }

    @Override
    public void update(ParameterEditor<P> editor)
    {
        editor.set(key, value);
    }
}
