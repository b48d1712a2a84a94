package viewer.display;

/**
 * The declaration, in an action set, of an action performed with a value.
 *
 * @param <T> the type of the value
 * @param <A> the type of the action constants
 */
public class LocatedAction<T, A> extends ActionEntry<A> {

    public LocatedAction(GenericActionContext<T, A> context) {
        super(context);
    }
}
