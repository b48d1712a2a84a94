package viewer.display;

/**
 * One action of an action set: its key, and (for the handlers) how it is performed.
 *
 * @param <A> the enum of the actions of a component
 */
public interface ActionDefinition<A> {

    /**
     * @return the key of the action
     */
    ActionContext<A> getContext();
}
