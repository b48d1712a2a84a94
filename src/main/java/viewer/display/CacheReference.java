package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * An entry of an {@link AbstractCache}: the model made for one key, and the view of it handed to the users of the
 * cache. The cache destroys the entry when its last user has given it back.
 *
 * @param <K> the type of the key
 * @param <V> the type of the model held by the entry
 * @param <M> the type the users give back to the cache
 * @param <S> the type handed to the users
 */
public interface CacheReference<K, V, M, S> extends Destroyable {

    /**
     * @return the key that the entry was made for
     */
    K getKey();

    /**
     * @return the model that the entry holds
     */
    V getModel();

    /**
     * @return the view of the model that is handed to a user of the cache
     */
    S getState();

    /**
     * @return whether the entry still holds something in use, apart from the users the cache counts; an active
     *         entry is kept when the cache's users have given it back
     */
    boolean isActive();

    /**
     * @return whether something the entry has handed out is accepted by the predicate
     */
    boolean hasTileMatching(ModelPredicate<? super S> predicate);
}
