package viewer.display;

import java.util.Map;

/**
 * Reads values out of maps.
 */
public final class MapLookup {

    private MapLookup() {
    }

    /**
     * @return the value of the key as a string, null when the map has none
     */
    public static String getString(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }
}
