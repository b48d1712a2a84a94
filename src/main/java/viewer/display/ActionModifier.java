package viewer.display;

/**
 * A condition attached to actions (an image is shown, a slide edge is not reached, a permission is granted ...):
 * it tells whether an action may be performed and notifies its listeners when that may have changed.
 */
public interface ActionModifier {

    /**
     * @param action the key of the action asked for
     * @param source who asks for it
     * @return whether this condition lets the action be performed
     */
    boolean allows(ActionContext<?> action, String source);

    void addListener(ChangeListener3<ActionModifier> listener);

    void removeListener(ChangeListener3<ActionModifier> listener);
}
