package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * An action set built from its entries.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionGroup<A> extends ActionSet<A> {

    public ActionGroup(Destroyable owner, ActionDefinition<A>... actions) {
        super(owner, actions);
    }
}
