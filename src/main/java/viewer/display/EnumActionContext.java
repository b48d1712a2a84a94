package viewer.display;

/**
 * The key of a simple action, made from its enum constant.
 *
 * @param <A> the enum of the actions of a component
 */
public class EnumActionContext<A> extends SimpleActionContext<A> {

    public EnumActionContext(A action) {
        super(action);
    }
}
