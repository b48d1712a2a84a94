package viewer.display;

import com.quatetix.mscope.common.EntryVisitor;

/**
 * Hands out the resource kept for a key (an opened image for its file ...) and takes it back when the user is
 * done with it, so that the factory may share, cache or close it.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the resources kept
 * @param <R> the type of the resources handed out
 */
public interface KeyedFactory<K, V, R> {

    /**
     * @param key the key of the resource
     * @return the resource for that key, or null if it could not be had
     */
    R create(K key);

    /**
     * Takes back a resource handed out by {@link #create(Object)}.
     */
    void release(R resource);

    /**
     * Visits the resources kept, with their keys.
     */
    void visit(EntryVisitor<K, V> visitor);

    /**
     * @return whether a kept resource is accepted by the predicate
     */
    boolean test(ModelPredicate<V> predicate);
}
