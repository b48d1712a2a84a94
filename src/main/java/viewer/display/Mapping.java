package viewer.display;

/**
 * Hands out a value for each key (such as the observable description of an annotation layer); a value that is no
 * longer needed is handed back through {@link #remove}.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface Mapping<K, V> {

    /**
     * @return the value for the key
     */
    V forLayer(K key);

    /**
     * Hands back a value obtained from {@link #forLayer}: the mapping may let it go.
     */
    void remove(V value);

    /**
     * A mapping that hands out the same value for each key and keeps it.
     */
    class Constant<K, V> implements Mapping<K, V> {

        private final V value;

        public Constant(V value) {
            this.value = value;
        }

        @Override
        public V forLayer(K key) {
            return value;
        }

        @Override
        public void remove(V released) {
            // the one value is shared by all keys and stays for the next caller
        }
    }
}
