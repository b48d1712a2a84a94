package com.quatetix.mscope.common.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.cache.base.CacheBase;
import com.quatetix.mscope.common.cache.base.SimpleCacheEvent;
import com.quatetix.mscope.common.cache.eviction.EvictionPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheBaseTest {

    private static CacheValue bytes(final long size) {
        return new CacheValue() {
            @Override
            public long getSizeInBytes() {
                return size;
            }
        };
    }

    /** Evicts in the order given, except the key "keep". */
    private static final EvictionPolicy<String> ALL_BUT_KEEP = new EvictionPolicy<String>() {
        @Override
        public List<String> selectEvictions(List<String> keys) {
            List<String> result = new ArrayList<String>(keys);
            result.remove("keep");
            return result;
        }

        @Override
        public void destroy() {
            throw new AssertionError("not destroyed by the cache");
        }
    };

    @Test
    void evictsLeastRecentlyUsedEvictableEntriesUntilEnoughIsFreed() {
        CacheBase<String, CacheValue> cache = new CacheBase<String, CacheValue>();
        final List<CacheEvent<? extends String>> events = new ArrayList<CacheEvent<? extends String>>();
        cache.addCacheListener(new CacheListener<String>() {
            @Override
            public void onCacheEvent(CacheEvent<? extends String> event) {
                events.add(event);
            }
        });
        cache.put("keep", bytes(100));
        cache.put("a", bytes(10));
        cache.put("b", bytes(20));
        cache.put("c", bytes(30));
        cache.put("b", bytes(25)); // replaces: counted once
        assertEquals(165, cache.getSizeInBytes());
        cache.get("a"); // a is now the most recently used

        // oldest first: keep (not evictable), c, b, a; 40 bytes need c and b
        assertEquals(55, cache.evict(40, ALL_BUT_KEEP));
        assertTrue(cache.contains("keep"));
        assertTrue(cache.contains("a"));
        assertFalse(cache.contains("b"));
        assertFalse(cache.contains("c"));
        assertEquals(110, cache.getSizeInBytes());

        CacheEvent<? extends String> last = events.get(events.size() - 1);
        assertEquals(6, events.size());
        assertEquals(CacheEvent.EVENT_TYPE.REMOVE, last.getType());
        assertEquals(new HashSet<String>(Arrays.asList("b", "c")), new HashSet<String>(last.getKeys()));
        assertEquals(110, last.getSpace());
        assertEquals(CacheEvent.EVENT_TYPE.ADD, events.get(0).getType());

        // nothing evictable left beyond "a": frees what it can
        assertEquals(10, cache.evict(1000, ALL_BUT_KEEP));
        assertEquals(0, cache.evict(1, ALL_BUT_KEEP));
        assertEquals(7, events.size());
    }

    @Test
    void theKeyOfASingleKeyEventFillsAnEmptyTypedArray() {
        CacheEvent<String> event = new SimpleCacheEvent<String>(this, CacheEvent.EVENT_TYPE.ADD, "a", 10);
        assertArrayEquals(new String[] {"a"}, event.getKeys().toArray(new String[0]));
    }
}
