package viewer.display;

import java.util.Collection;
import java.util.Map;

/**
 * Changes the parameter values inside a {@link ParameterTransaction}; reads see the changes made so far.
 * Map- and collection-valued parameters are changed on a copy, never in place.
 *
 * @param <P> the parameter family
 */
public interface ParameterEditor<P> extends ParameterView<P>
{
    /**
     * Sets the value of the parameter.
     */
    <V> void set(ParameterKey<V, P> key, V value);

    /**
     * Stores {@code value} under {@code mapKey} in a map-valued parameter.
     */
    <K, V> void put(ParameterKey<? extends Map<K, V>, P> key, K mapKey, V value);

    /**
     * Adds {@code element} to a collection-valued parameter.
     */
    <E> void add(ParameterKey<? extends Collection<E>, P> key, E element);

    /**
     * Removes {@code element} from a collection-valued parameter, or the key {@code element} from a map-valued one.
     */
    void remove(ParameterKey<?, P> key, Object element);

    /**
     * Empties a collection- or map-valued parameter.
     */
    void clear(ParameterKey<?, P> key);

    /**
     * Gives the parameter back its default value.
     */
    void reset(ParameterKey<?, P> key);
}
