package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.Mapper;

class StateModelsTest {

    enum P { VISIBLE, SIZE }

    static final ParameterKey<Boolean, P> VISIBLE = new Key<Boolean>(Boolean.FALSE);
    static final ParameterKey<Integer, P> SIZE = new Key<Integer>(1);
    static final ParameterSet<P> ALL = new ParameterSetImpl<P>(VISIBLE, SIZE);

    private static ParameterTransaction<P> setSize(final int size) {
        return new ParameterTransaction<P>() {
            @Override
            public void apply(ParameterEditor<P> editor) {
                editor.set(SIZE, size);
            }
        };
    }

    @Test
    void storeSharesModelsAndKeepsOnlyTheOnesHoldingState() {
        final List<String> destroyed = new ArrayList<String>();
        ModelStoreFactory<String, P> store = new ModelStoreFactory<String, P>(ALL,
            new Mapper<Pair<ModelSource<P>, Destroyable>, String>() {
                @Override
                public Pair<ModelSource<P>, Destroyable> apply(final String key) {
                    ModelSource<P> model = new CachingTestSource(ALL);
                    return new Pair<ModelSource<P>, Destroyable>(model, new Destroyable() {
                        @Override
                        public void destroy() {
                            destroyed.add(key);
                        }
                    });
                }
            }, null);

        StateSource<P> a = store.get("a");
        assertSame(a, store.get("a"));
        StateSource<P> b = store.get("b");
        b.update(setSize(3));

        store.release(a);
        store.release(a);
        store.release(b);
        assertEquals(Arrays.asList("a"), destroyed);
        assertNotSame(a, store.get("a"));
        assertSame(b, store.get("b"));
    }

    @Test
    void holderFollowsTheChosenStateAndReportsWhatDiffers() {
        StateParameterSource<P> holder = new StateParameterSource<P>(ALL);
        final List<String> changes = new ArrayList<String>();
        holder.addListener(new ParameterListener<P>() {
            @Override
            public void parameterChanged(ParameterModel<P> model, ParameterChange<P> change) {
                changes.add(change.contains(VISIBLE) + "/" + change.contains(SIZE));
            }
        });
        StateValue<P> state = new StateValue<P>(ALL);
        state.update(setSize(4));

        holder.setState(state);
        holder.update(setSize(5));
        holder.clear();

        assertEquals(Arrays.asList("false/true", "false/true", "false/true"), changes);
        assertEquals(Integer.valueOf(5), state.get(SIZE));
        assertEquals(Integer.valueOf(1), holder.get(SIZE));
    }

    @Test
    void listenerListPutsNamedMembersInTheGivenOrder() {
        ListenerList<Named> list = new ListenerList<Named>("deepest", "user");
        list.add(new Named("other"));
        list.add(new Named("user"));
        list.add(new Named("deepest"));
        List<String> order = new ArrayList<String>();
        for (Named member : list) {
            order.add(member.getName());
        }
        assertEquals(Arrays.asList("deepest", "user", "other"), order);
    }

    public static class Named {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static final class Key<V> implements ParameterKey<V, P> {
        private final V defaultValue;

        Key(V defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public V getDefaultValue() {
            return defaultValue;
        }
    }

    private static class CachingTestSource extends StateValue<P> implements ModelSource<P> {
        CachingTestSource(ParameterSet<P> parameters) {
            super(parameters);
        }
    }
}
