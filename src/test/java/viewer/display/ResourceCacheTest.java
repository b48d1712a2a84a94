package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.cache.CacheValue;
import com.quatetix.mscope.common.cache.base.CacheBase;
import com.quatetix.mscope.common.cache.eviction.EvictionPolicy;
import com.quatetix.mscope.common.resources.space.ResourceSpaceManager;

class ResourceCacheTest {

    private static CacheValue bytes(final long size) {
        return new CacheValue() {
            @Override
            public long getSizeInBytes() {
                return size;
            }
        };
    }

    @Test
    void valuesTakeRoomInTheSpaceAndEvictionGivesItBack() {
        ResourceSpaceManager space = new ResourceSpaceManager(100);
        EvictionPolicy<String> lruFirst = new EvictionPolicy<String>() {
            @Override
            public List<String> selectEvictions(List<String> keys) {
                return keys;
            }

            @Override
            public void destroy() {
                // nothing held
            }
        };
        ResourceCache<String, CacheValue> cache =
            new ResourceCache<String, CacheValue>(new CacheBase<String, CacheValue>(), space, lruFirst);

        cache.put("a", bytes(40));
        cache.put("b", bytes(40));
        assertEquals(20, space.getAvailableBytes());
        cache.get("a"); // "b" is now the least recently used

        cache.put("c", bytes(50)); // evicts "b" only
        assertTrue(cache.contains("a"));
        assertFalse(cache.contains("b"));
        assertEquals(10, space.getAvailableBytes());
        assertEquals(90, cache.getSizeInBytes());

        assertNull(cache.put("d", bytes(500))); // can never fit
        assertFalse(cache.contains("d"));

        cache.destroy();
        assertEquals(100, space.getAvailableBytes());
    }
}
