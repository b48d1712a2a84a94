package viewer.display;

import com.quatetix.mscope.common.cache.eviction.EvictionFilter;
import com.quatetix.mscope.common.cache.eviction.EvictionPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * An eviction policy that gives up, least recently used first, the entries that its filter lets go.
 *
 * @param <K> the type of the cache keys
 */
public class CacheEvictionBase<K> implements EvictionPolicy<K> {

    private final EvictionFilter<K> filter;

    protected CacheEvictionBase(EvictionFilter<K> filter) {
        this.filter = filter;
    }

    @Override
    public List<K> selectEvictions(List<K> keys) {
        List<K> evictable = new ArrayList<K>(keys.size());
        for (K key : keys) {
            if (filter.isEvictable(key)) {
                evictable.add(key);
            }
        }
        return evictable;
    }

    @Override
    public void destroy() {
        filter.clear();
    }
}
