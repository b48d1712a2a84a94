package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionSetTest {

    private enum Act { GO, MOVE, OTHER }

    /** A condition switched by the test, refusing one source. */
    private static class Gate extends ActionStateBase {
        boolean open = true;

        @Override
        protected boolean isEnabled(ActionContext<?> context, String source) {
            return open && !"blocked".equals(source);
        }
    }

    @Test
    void performsOnlyWhenEveryModifierAllowsAndReportsFailures() {
        final List<String> log = new ArrayList<String>();
        ActionContext<Act> go = new SimpleActionContext<Act>(Act.GO);
        GenericActionContext<Integer, Act> move = new EnumGenericContext<Integer, Act>(Act.MOVE);
        Gate gate = new Gate();
        ActionSet<Act> set = new ActionSet<Act>(Destroyable.NONE,
            new ActionBase<Act>(go, new ActionFactoryProvider() {
                @Override
                public Action2 createAction(final String source) {
                    return new Action2() {
                        @Override
                        public void run() {
                            log.add("go:" + source);
                        }
                    };
                }
            }, gate),
            new GenericActionGroup<Integer, Act>(move, new ActionFactory<Integer>() {
                @Override
                public Action2 createAction(final Integer value, String source) {
                    return new Action2() {
                        @Override
                        public void run() throws Exception {
                            if (value < 0) {
                                throw new Exception("negative");
                            }
                            log.add("move:" + value);
                        }
                    };
                }
            }, gate));

        set.getAction(go).perform("user");
        set.getAction(go).perform("blocked");
        set.getAction(move).perform(3, "user");
        set.getAction(move).perform(-1, "user");   // failure is logged, not thrown
        gate.open = false;
        assertFalse(set.getAction(go).isEnabled("user"));
        set.getAction(go).perform("user");
        set.getAction(move).perform(4, "user");
        assertEquals(java.util.Arrays.asList("go:user", "move:3"), log);

        assertFalse(Action2.NONE.isEnabled("user"));
        assertThrows(IllegalArgumentException.class,
            () -> set.getAction(new SimpleActionContext<Act>(Act.OTHER)));
        assertThrows(IllegalArgumentException.class,
            () -> new ActionSet<Act>(Destroyable.NONE, new ActionEntry<Act>(go), new ActionEntry<Act>(go)));
    }
}
