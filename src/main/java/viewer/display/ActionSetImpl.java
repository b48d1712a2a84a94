package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * An action set built from its entries.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionSetImpl<A> extends ActionSet<A> {

    /** A set that holds no resources of its own (the declaration of the actions of a component). */
    public ActionSetImpl(ActionDefinition<A>... actions) {
        super(Destroyable.NONE, actions);
    }

    public ActionSetImpl(Destroyable owner, ActionDefinition<A>... actions) {
        super(owner, actions);
    }
}
