package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

/**
 * Finds the actions of a component by their keys (an {@link ActionSet} does).
 *
 * @param <A> the enum of the actions of a component
 */
public interface ActionLookup<A> {

    /**
     * @return the simple action of that key
     */
    Action2 getAction(ActionContext<A> context);

    /**
     * @return the value action of that key
     */
    <T> ActionGroup<T> getAction(GenericActionContext<T, A> context);

    /**
     * @return the simple action of that key, as {@link #getAction(ActionContext)}
     */
    default Action2 lookup(ActionContext<A> context) {
        return getAction(context);
    }

    /**
     * @return the value action of that key, as {@link #getAction(GenericActionContext)}
     */
    default <T> ActionGroup<T> lookup(GenericActionContext<T, A> context) {
        return getAction(context);
    }
}
