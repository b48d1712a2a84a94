package viewer.display;

/**
 * A parameter key naming its parameter with a constant of the parameter family and holding its default value.
 * Two keys are equal when they name the same parameter. It serves under each key name of the framework; its
 * values are read and set as {@code V}.
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family
 */
public class ParameterKeyImpl<V, P>
    implements ParameterKeys.Entry<V, P>, ParameterModel.Key<V, P>, Parameter.Key<V, P>, ParameterSpec.Entry<V, P>,
    TypedParameterKey<V, V, P>
{
    private final P parameter;
    private final V defaultValue;

    public ParameterKeyImpl(P parameter, V defaultValue)
    {
        if (parameter == null)
        {
            throw new IllegalArgumentException("parameter must not be null");
        }
        this.parameter = parameter;
        this.defaultValue = defaultValue;
    }

    @Override
    public V getDefaultValue()
    {
        return defaultValue;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ParameterKeyImpl && parameter.equals(((ParameterKeyImpl<?, ?>) o).parameter);
    }

    @Override
    public int hashCode()
    {
        return parameter.hashCode();
    }

    @Override
    public String toString()
    {
        return String.valueOf(parameter);
    }

    /**
     * Builds the key of a parameter from its constant and default value.
     */
    public static class Builder<V, P> extends ParameterKeyImpl<V, P>
    {
        public Builder(P parameter, V defaultValue)
        {
            super(parameter, defaultValue);
        }
    }
}
