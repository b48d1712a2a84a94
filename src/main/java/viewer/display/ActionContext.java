package viewer.display;

/**
 * The key of a simple action: names one action of the action enum {@code A}.
 *
 * @param <A> the enum of the actions of a component
 */
public interface ActionContext<A> {

    /**
     * @return the action this key stands for
     */
    A getAction();
}
