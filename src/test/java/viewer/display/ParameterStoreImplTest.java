package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ParameterStoreImplTest
{
    enum P { NAME, SIZE, IMAGES, SELECTED }

    static final ParameterKeys.Entry<String, P> NAME = new ParameterKeyImpl.Builder<>(P.NAME, "none");
    static final ParameterKeys.Entry<Integer, P> SIZE = new ParameterKeyImpl<>(P.SIZE, 1);
    static final ParameterModel.Key<Map<String, Integer>, P> IMAGES =
        new ParameterKeys.SimpleKey<>(P.IMAGES, Collections.<String, Integer>emptyMap());
    static final ParameterKeys.Entry<Set<Integer>, P> SELECTED =
        new ParameterKeyImpl<>(P.SELECTED, Collections.<Integer>emptySet());

    private final ParameterStoreImpl<P> store =
        new ParameterStoreImpl<>(new ParameterSetImpl<P>(NAME, SIZE, IMAGES, SELECTED));
    private final List<ParameterChange<P>> changes = new ArrayList<>();

    ParameterStoreImplTest()
    {
        store.addListener((model, change) -> changes.add(change));
    }

    @Test
    void commitsOnceAndRollsBackOnException()
    {
        store.update(editor -> {
            editor.set(NAME, "slide");
            editor.set(SIZE, 1);                        // unchanged value: not reported
            assertEquals("slide", editor.get(NAME));    // the editor sees its own edit
            assertEquals("none", store.get(NAME));      // the store does not before the commit
        });
        assertEquals("slide", store.get(NAME));
        assertTrue(store.isSet(NAME));
        assertFalse(store.isSet(SIZE));
        assertEquals(1, changes.size());
        assertTrue(changes.get(0).contains(SIZE, NAME));
        assertFalse(changes.get(0).contains(SIZE));

        assertThrows(IllegalStateException.class, () -> store.update(editor -> {
            editor.set(NAME, "lost");
            throw new IllegalStateException();
        }));
        assertEquals("slide", store.get(NAME));
        assertEquals(1, changes.size());

        store.update(editor -> editor.set(NAME, "slide"));   // no real change: nobody is told
        assertEquals(1, changes.size());

        store.update(editor -> {                             // a nested update joins the running one
            editor.set(SIZE, 5);
            store.update(inner -> inner.reset(NAME));
        });
        assertEquals(2, changes.size());
        assertTrue(changes.get(1).contains(NAME) && changes.get(1).contains(SIZE));
        assertEquals("none", store.get(NAME));
    }

    @Test
    void editsMapAndCollectionValuesOnCopies()
    {
        Map<String, Integer> before = store.get(IMAGES);
        store.update(editor -> {
            editor.put(IMAGES, "label", 3);
            editor.put(IMAGES, "macro", 4);
            editor.add(SELECTED, 2);
            editor.add(SELECTED, 7);
            editor.remove(SELECTED, 2);
        });
        assertTrue(before.isEmpty());
        assertEquals(Integer.valueOf(3), store.getValue(IMAGES, "label"));
        assertNull(store.getValue(IMAGES, "other"));
        assertEquals(2, store.count(IMAGES));
        assertTrue(store.contains(IMAGES, "macro"));
        assertTrue(store.contains(SELECTED, 7) && !store.contains(SELECTED, 2));
        List<String> keys = new ArrayList<>();
        for (ParameterEntry<String, Integer> entry : store.getEntries(IMAGES))
        {
            keys.add(entry.key);
        }
        assertEquals(Arrays.asList("label", "macro"), keys);

        store.update(editor -> editor.clear(IMAGES));
        assertEquals(0, store.count(IMAGES));
        assertTrue(store.isSet(SELECTED));
    }

    @Test
    void adapterPassesOnlyRelevantChanges()
    {
        List<ParameterModel<P>> seen = new ArrayList<>();
        store.addListener(new ParameterListenerAdapter<P>()
        {
            @Override
            protected boolean isRelevant(ParameterChange<P> change)
            {
                return change.contains(SIZE);
            }

            @Override
            protected void onParameterChanged(ParameterModel<P> model, ParameterChange<P> change)
            {
                seen.add(model);
            }
        });
        store.update(editor -> editor.set(NAME, "x"));
        assertTrue(seen.isEmpty());
        store.update(editor -> editor.set(SIZE, 2));
        assertEquals(1, seen.size());
        assertSame(store, seen.get(0));

        store.destroy();
        store.update(editor -> editor.set(SIZE, 3));
        assertEquals(1, seen.size());
    }
}
