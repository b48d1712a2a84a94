package viewer.display;

import java.util.Map;

/**
 * Holder of the {@link Entry} name of the key of a map-valued parameter (one value per level, per image ...).
 */
public interface ObjectParameterSpec
{
    /**
     * The key of a parameter whose value maps keys of type {@code K} to values of type {@code V}.
     */
    interface Entry<K, V, P> extends ParameterKey<Map<K, V>, P>
    {
    }
}
