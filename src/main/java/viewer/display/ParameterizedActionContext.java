package viewer.display;

/**
 * The key of a value action, made from its enum constant.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public class ParameterizedActionContext<T, A> extends SimpleActionContext<A> implements GenericActionContext<T, A>
{
    public ParameterizedActionContext(A action)
    {
        super(action);
    }
}
