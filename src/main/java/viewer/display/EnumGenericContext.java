package viewer.display;

/**
 * The key of a value action, made from its enum constant.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public class EnumGenericContext<T, A> extends SimpleActionContext<A> implements GenericActionContext<T, A> {

    public EnumGenericContext(A action) {
        super(action);
    }
}
