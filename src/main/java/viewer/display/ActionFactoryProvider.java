package viewer.display;

/**
 * Creates the task of a simple (value-less) action.
 */
public interface ActionFactoryProvider {

    /**
     * @param actionName who performs the action
     * @return the task to run, {@link Action2#NONE} when there is nothing to do
     */
    Action2 createAction(String actionName);
}
