package viewer.display;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the key of a parameter whose value is a set of areas by key (for example the traced areas of a slide
 * by zoom level).
 */
public final class AreaParameterSpec {

    private AreaParameterSpec() {
    }

    /**
     * The key of a map parameter, empty by default.
     *
     * @param <K> the type of the keys of the map
     * @param <V> the type of the areas
     * @param <P> the parameter family
     */
    public static class Entry<K, V, P> extends ParameterKeyImpl<Map<K, V>, P>
            implements ObjectParameterSpec.Entry<K, V, P> {
        public Entry(P parameter) {
            super(parameter, Collections.<K, V>emptyMap());
        }
    }
}
