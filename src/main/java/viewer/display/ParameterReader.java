package viewer.display;

import java.util.Map;

/**
 * Read access to the values of the parameters of one family. A parameter that was never set has its key's
 * default value. Map- and collection-valued parameters are read element by element too.
 *
 * @param <P> the parameter family
 */
public interface ParameterReader<P>
{
    /**
     * @return the value of the parameter
     */
    <V> V get(ParameterKey<V, P> key);

    /**
     * @return whether the parameter holds another value than its default
     */
    boolean isSet(ParameterKey<?, P> key);

    /**
     * @return the value stored under {@code mapKey} in a map-valued parameter, or null
     */
    <K, V> V getValue(ParameterKey<? extends Map<K, V>, P> key, K mapKey);

    /**
     * @return whether a collection-valued parameter contains {@code element}, or a map-valued one has it as key
     */
    boolean contains(ParameterKey<?, P> key, Object element);

    /**
     * @return the number of elements of a collection- or map-valued parameter (0 for null)
     */
    int count(ParameterKey<?, P> key);

    /**
     * @return the entries of a map-valued parameter, in its order
     */
    <K, V> Iterable<ParameterEntry<K, V>> getEntries(ParameterKey<? extends Map<K, V>, P> key);
}
