package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions of a component, found by their keys, with the resources (conditions, listeners) they hold. A set
 * that only declares an action (an {@link ActionEntry}) hands out a disabled action for it.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionSet<A> implements ActionLookup<A>, Destroyable {

    private final Destroyable owner;
    private final Map<ActionContext<A>, ActionDefinition<A>> actions =
        new LinkedHashMap<ActionContext<A>, ActionDefinition<A>>();

    public ActionSet(Destroyable owner, ActionDefinition<A>... actions) {
        this.owner = owner;
        for (ActionDefinition<A> action : actions) {
            if (this.actions.put(action.getContext(), action) != null) {
                throw new IllegalArgumentException("Action " + action.getContext().getAction() + " defined twice");
            }
        }
    }

    /**
     * @return the simple action of that key; {@link Action2#NONE} if the set only declares it
     * @throws IllegalArgumentException if the set does not hold that action, or holds it as a value action
     */
    @Override
    public Action2 getAction(ActionContext<A> context) {
        ActionDefinition<A> action = find(context);
        if (action instanceof Action2) {
            return (Action2) action;
        }
        if (action instanceof ActionGroup) {
            throw new IllegalArgumentException("Action " + context.getAction() + " takes a value");
        }
        return Action2.NONE;
    }

    /**
     * @return the value action of that key; {@link ActionGroup#EMPTY} if the set only declares it
     * @throws IllegalArgumentException if the set does not hold that action, or holds it as a simple action
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> ActionGroup<T> getAction(GenericActionContext<T, A> context) {
        ActionDefinition<A> action = find(context);
        if (action instanceof ActionGroup) {
            return (ActionGroup<T>) action;
        }
        if (action instanceof Action2) {
            throw new IllegalArgumentException("Action " + context.getAction() + " takes no value");
        }
        return ActionGroup.EMPTY;
    }

    private ActionDefinition<A> find(ActionContext<A> context) {
        ActionDefinition<A> action = actions.get(context);
        if (action == null) {
            throw new IllegalArgumentException("No action " + context.getAction() + " in " + actions.keySet());
        }
        return action;
    }

    /**
     * Releases the resources of the actions.
     */
    @Override
    public void destroy() {
        owner.destroy();
    }
}
