package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.cache.CacheValue;
import com.quatetix.mscope.common.cache.base.CacheBase;
import com.quatetix.mscope.common.cache.eviction.EvictionFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CacheRulesTest {

    /** A cache of string models whose entries record when they are dropped. */
    private static class RecordingCache extends AbstractCache<String, StringBuilder, StringBuilder, StringBuilder> {
        final List<String> evicted = new ArrayList<String>();
        final List<String> destroyed = new ArrayList<String>();

        @Override
        public CacheReference<String, StringBuilder, StringBuilder, StringBuilder> createEntry(final String key) {
            return new CacheItem<String, StringBuilder>(key) {
                private final StringBuilder model = new StringBuilder(key);

                @Override
                public StringBuilder getModel() {
                    return model;
                }

                @Override
                public void destroy() {
                    destroyed.add(key);
                }
            };
        }

        @Override
        protected boolean isSameModel(StringBuilder model, StringBuilder value) {
            return model == value;
        }

        @Override
        protected void onEvict(CacheReference<String, StringBuilder, StringBuilder, StringBuilder> entry) {
            evicted.add(entry.getKey());
        }
    }

    @Test
    void entriesAreSharedAndDroppedWhenTheLastUserGivesThemBack() {
        RecordingCache cache = new RecordingCache();
        StringBuilder first = cache.get("a");
        StringBuilder second = cache.get("a");
        StringBuilder other = cache.get("b");
        assertSame(first, second);

        cache.release(first);
        assertTrue(cache.contains("a"));
        assertTrue(cache.destroyed.isEmpty());

        cache.release(second);
        assertFalse(cache.contains("a"));
        assertEquals(Arrays.asList("a"), cache.evicted);
        assertEquals(Arrays.asList("a"), cache.destroyed);

        cache.release(new StringBuilder("b"));
        assertTrue(cache.contains("b"));
        cache.destroy();
        assertEquals(Arrays.asList("a", "b"), cache.destroyed);
        assertFalse(cache.contains("b"));
        assertEquals("b", other.toString());
    }

    private static class Value implements CacheValue {
        private final long size;

        Value(long size) {
            this.size = size;
        }

        @Override
        public long getSizeInBytes() {
            return size;
        }
    }

    @Test
    void evictionGivesUpOnlyWhatTheFilterLetsGoLeastRecentlyUsedFirst() {
        final Set<String> protectedKeys = new HashSet<String>(Arrays.asList("kept"));
        CacheEvictionBase<String> policy = new CacheEvictionBase<String>(new EvictionFilter<String>() {
            @Override
            public boolean isEvictable(String key) {
                return !protectedKeys.contains(key);
            }

            @Override
            public void clear() {
                protectedKeys.clear();
            }
        });
        CacheBase<String, Value> store = new CacheBase<String, Value>();
        store.put("kept", new Value(100));
        store.put("old", new Value(100));
        store.put("new", new Value(100));
        store.get("old");

        assertEquals(100, store.evict(50, policy));
        assertTrue(store.contains("kept"));
        assertTrue(store.contains("old"));
        assertFalse(store.contains("new"));

        assertEquals(100, store.evict(1000, policy));
        assertEquals(100, store.getSizeInBytes());
        assertTrue(store.contains("kept"));

        policy.destroy();
        assertTrue(protectedKeys.isEmpty());
    }
}
