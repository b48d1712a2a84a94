package viewer.display;

/**
 * Declares a value action in an action set (the actions a component offers) without performing it.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public class ParameterizedActionWrapper<T, A> extends ActionEntry<A>
{
    public ParameterizedActionWrapper(GenericActionContext<T, A> context)
    {
        super(context);
    }
}
