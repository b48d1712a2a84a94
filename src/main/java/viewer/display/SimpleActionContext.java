package viewer.display;

/**
 * The key of a simple action, made from its enum constant.
 *
 * @param <A> the enum of the actions of a component
 */
public class SimpleActionContext<A> implements ActionContext<A> {

    private final A action;

    public SimpleActionContext(A action) {
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        this.action = action;
    }

    @Override
    public A getAction() {
        return action;
    }

    @Override
    public String toString() {
        return String.valueOf(action);
    }
}
