package viewer.display;

import com.quatetix.mscope.common.EntryVisitor;

/**
 * Hands out the parameter model of each key (a media, a display, ...), shared by all its users, and keeps the
 * models so that their state can be saved and restored.
 *
 * @param <K> the type of the keys
 * @param <P> the parameter family
 */
public interface StateStoreProvider<K, P> {

    /**
     * @return the model of the key, made when there is none yet; the caller releases it after use
     */
    StateSource<P> get(K key);

    /**
     * Tells the store that a user of the model no longer uses it.
     */
    void release(ParameterModel<P> model);

    /**
     * Visits each model kept, with its key.
     */
    void forEach(EntryVisitor<K, ParameterModel<P>> visitor);
}
