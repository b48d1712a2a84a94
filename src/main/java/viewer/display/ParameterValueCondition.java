package viewer.display;

import com.quatetix.mscope.common.Converter;

/**
 * Creates the task of a value action that sets a parameter to the action value as the converter adjusts it
 * (a grid size kept non-negative ...).
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family
 */
public class ParameterValueCondition<V, P> extends ParameterValueAction<V, P>
{
    private final ParameterKey<V, P> key;
    private final Converter<V, V> converter;

    public ParameterValueCondition(ParameterKey<V, P> key, Converter<V, V> converter, ParameterModel<P> model)
    {
        super(model);
        this.key = key;
        this.converter = converter;
    }

    @Override
    protected ParameterTransaction<P> createTransaction(final V value)
    {
        return new ParameterTransaction<P>()
        {
            @Override
            public void apply(ParameterEditor<P> editor)
            {
                editor.set(key, converter.convert(value));
            }
        };
    }
}
