package viewer.display;

/**
 * Creates the task of a value action for the value it is performed with.
 *
 * @param <T> the type of the action value
 */
public interface ActionFactory<T> {

    /**
     * @param value      the value the action is performed with
     * @param actionName who performs the action
     * @return the task to run, {@link Action2#NONE} when there is nothing to do
     */
    Action2 createAction(T value, String actionName);
}
