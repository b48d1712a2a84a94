package viewer.display;

/**
 * The store of the parameter models of one scope of a component (per media, per display, ...).
 *
 * @param <K> the type of the keys
 * @param <P> the parameter family
 */
public interface ModelStore<K, P> extends StateStoreProvider<K, P> {
}
