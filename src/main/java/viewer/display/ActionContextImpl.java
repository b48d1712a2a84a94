package viewer.display;

/**
 * The key of a simple action, made from its enum constant.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionContextImpl<A> extends SimpleActionContext<A> {

    public ActionContextImpl(A action) {
        super(action);
    }
}
