package viewer.display;

/**
 * The key of a simple action that is declared once as a constant of its component.
 *
 * @param <A> the enum of the actions of a component
 */
public class ConstantAction<A> extends SimpleActionContext<A> {

    public ConstantAction(A action) {
        super(action);
    }
}
