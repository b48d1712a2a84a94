package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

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

    @Test
    void declaredActionsAreDisabledAndAttachedConditionsNotify() {
        ActionContext<Act> go = new SimpleActionContext<Act>(Act.GO);
        GenericActionContext<Integer, Act> move = new EnumGenericContext<Integer, Act>(Act.MOVE);
        ActionSet<Act> declared = new ActionSet<Act>(Destroyable.NONE, new ActionEntry<Act>(go), new ActionEntry<Act>(move));
        assertSame(Action2.NONE, declared.getAction(go));
        assertSame(ActionGroup.EMPTY, declared.getAction(move));

        ActionAttachment attachment = new ActionAttachment();
        GenericActionGroup<Integer, Act> action = new GenericActionGroup<Integer, Act>(move,
            new ActionFactory<Integer>() {
                @Override
                public Action2 createAction(Integer value, String source) {
                    return Action2.NONE;
                }
            }, attachment);
        final List<ActionState> changes = new ArrayList<ActionState>();
        action.addListener(new ChangeListener3<ActionState>() {
            @Override
            public void onChange(ActionState source) {
                changes.add(source);
            }
        });
        Gate gate = new Gate();
        ActionResult attached = attachment.attach(gate);
        assertFalse(action.isEnabled("blocked"));
        gate.open = false;
        gate.fireStateChanged();
        assertFalse(action.isEnabled("user"));
        attached.deactivate();
        assertTrue(action.isEnabled("user"));
        assertEquals(3, changes.size());
        assertSame(action, changes.get(0));
        assertThrows(IllegalArgumentException.class,
            () -> new ActionSet<Act>(Destroyable.NONE, action).getAction((ActionContext<Act>) move));
    }
}
