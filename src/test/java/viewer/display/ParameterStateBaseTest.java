package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterStateBaseTest
{
    enum P { TOUCHED, INITIAL, VALUE }

    static final ParameterKeys.Entry<Boolean, P> TOUCHED = new ParameterKeyImpl<>(P.TOUCHED, false);
    static final ParameterKeys.Entry<Integer, P> INITIAL = new ParameterKeyImpl<>(P.INITIAL, -1);
    static final ParameterKeys.Entry<Integer, P> VALUE = new ParameterKeyImpl<>(P.VALUE, 0);

    /** Holds an initial value back and folds it into VALUE; marks the state touched on each real change. */
    static class FoldingState extends ParameterStateBase<P>
    {
        private final WritableParameterAccessor<Boolean, Boolean, P> touched = writable(TOUCHED);
        private final ParameterAccessor<Integer, P> initial = accessor(INITIAL);

        FoldingState()
        {
            super(new ParameterSetImpl<P>(TOUCHED, INITIAL, VALUE));
        }

        @Override
        protected ParameterStateView<P> getStateView()
        {
            return new ParameterStateViewBase<P>(this)
            {
                @Override
                public void edit(ParameterTransaction<P> transaction)
                {
                    ParameterChangeSet<P> changes = new ParameterChangeSet<P>(FoldingState.this)
                    {
                        @Override
                        public <T, TM> void set(TypedParameterKey<T, TM, P> key, TM value)
                        {
                            if (!touched.getValue())
                            {
                                touched.setValue(Boolean.TRUE);
                            }
                            if (key == VALUE && initial.isSet())
                            {
                                super.set(VALUE, (Integer) value + initial.getValue());
                                unset(INITIAL);
                            }
                            else
                            {
                                super.set(key, value);
                            }
                        }
                    };
                    transaction.apply(changes);
                    if (changes.hasChanges())
                    {
                        applyChanges(changes.getChanges());
                    }
                }
            };
        }
    }

    @Test
    void changesPassThroughTheViewAndCommitOnce()
    {
        FoldingState state = new FoldingState();
        List<ParameterChange<P>> changes = new ArrayList<>();
        state.addListener((model, change) -> changes.add(change));

        state.update(editor -> editor.set(INITIAL, 10));
        assertTrue(state.get(TOUCHED));                      // set at once through the writable accessor
        assertEquals(10, (int) state.get(INITIAL));
        assertEquals(2, changes.size());

        state.update(editor -> {
            editor.set(VALUE, 5);
            assertEquals(15, (int) editor.get(VALUE));       // the change set reads its own changes
        });
        assertEquals(15, (int) state.get(VALUE));            // folded, not recursed into the filter again
        assertFalse(state.isSet(INITIAL));
        assertEquals(3, changes.size());
        assertTrue(changes.get(2).contains(VALUE) && changes.get(2).contains(INITIAL));

        state.update(editor -> editor.set(VALUE, 15));       // nothing differs: nobody is told
        assertEquals(3, changes.size());

        state.destroy();
    }
}
