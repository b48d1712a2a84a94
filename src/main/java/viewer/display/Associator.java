package viewer.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Associates keys with values and keeps them in the order of their last use, the least recently used first.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class Associator<K, V> {

    private final Map<K, V> entries = new LinkedHashMap<K, V>(16, 0.75f, true);

    /**
     * @return the value associated with the key before, or null
     */
    synchronized V put(K key, V value) {
        return entries.put(key, value);
    }

    /**
     * @return the value of the key (which becomes the most recently used), or null
     */
    synchronized V get(K key) {
        return entries.get(key);
    }

    synchronized boolean contains(K key) {
        return entries.containsKey(key);
    }

    synchronized V remove(K key) {
        return entries.remove(key);
    }

    /**
     * @return the keys, the least recently used first
     */
    synchronized List<K> keysByAge() {
        return new ArrayList<K>(entries.keySet());
    }

    synchronized void clear() {
        entries.clear();
    }
}
