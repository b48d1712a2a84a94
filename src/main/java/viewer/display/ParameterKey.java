package viewer.display;

/**
 * A typed key of one parameter of the parameter family {@code P}: it names the parameter and gives its default
 * value. All the key kinds of the parameter framework ({@link ParameterKeys.Entry}, {@link ParameterModel.Key},
 * {@link Parameter.Key}, {@link ParameterSpec.Entry}) are parameter keys.
 *
 * @param <V> the type of the parameter value
 * @param <P> the parameter family (an enum naming the parameters)
 */
public interface ParameterKey<V, P>
{
    /**
     * @return the value the parameter holds until it is set
     */
    V getDefaultValue();
}
