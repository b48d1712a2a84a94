package viewer.display;

/**
 * One entry (key and value) of a map-valued parameter.
 *
 * @param <K> the type of the map keys
 * @param <V> the type of the map values
 */
public final class ParameterEntry<K, V>
{
    public final K key;
    public final V value;

    public ParameterEntry(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return key + "=" + value;
    }
}
