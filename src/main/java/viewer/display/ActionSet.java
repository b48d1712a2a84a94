package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions of a component, found by their keys, with the resources (conditions, listeners) they hold.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionSet<A> implements Destroyable {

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
     * @return the simple action of that key
     * @throws IllegalArgumentException if the set does not perform that action
     */
    public Action2 getAction(ActionContext<A> context) {
        return find(context, Action2.class);
    }

    /**
     * @return the value action of that key
     * @throws IllegalArgumentException if the set does not perform that action
     */
    @SuppressWarnings("unchecked")
    public <T> GenericActionGroup<T, A> getAction(GenericActionContext<T, A> context) {
        return find(context, GenericActionGroup.class);
    }

    private <X> X find(ActionContext<A> context, Class<X> kind) {
        ActionDefinition<A> action = actions.get(context);
        if (!kind.isInstance(action)) {
            throw new IllegalArgumentException("No action " + context.getAction() + " in " + actions.keySet());
        }
        return kind.cast(action);
    }

    /**
     * Releases the resources of the actions.
     */
    @Override
    public void destroy() {
        owner.destroy();
    }
}
