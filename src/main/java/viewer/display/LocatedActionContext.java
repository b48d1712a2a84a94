package viewer.display;

/**
 * The context of an action that is performed with a value (a location, a rotation, a magnification ...).
 *
 * @param <T> the type of the value
 * @param <A> the type of the action constants
 */
public class LocatedActionContext<T, A> extends EnumGenericContext<T, A> {

    public LocatedActionContext(A action) {
        super(action);
    }
}
