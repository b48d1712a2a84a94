package viewer.display;

/**
 * The key of a value action: an action of the enum {@code A} performed with a value of type {@code T}.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public interface GenericActionContext<T, A> extends ActionContext<A> {
}
