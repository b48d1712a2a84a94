package viewer.display;

/**
 * An action of an action set, named by its key. On its own it only declares the action (the action sets that
 * describe which actions a component offers); {@link ActionBase} and {@link GenericActionGroup} also perform it.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionEntry<A> implements ActionDefinition<A> {

    private final ActionContext<A> context;

    public ActionEntry(ActionContext<A> context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context;
    }

    @Override
    public ActionContext<A> getContext() {
        return context;
    }

    /**
     * @return the text of the action in menus and buttons, the message "viewer.action.&lt;enum&gt;.&lt;action&gt;"
     *         (both in lower case), null if there is none
     */
    public String getLabel() {
        A action = context.getAction();
        String group = action instanceof Enum ? ((Enum<?>) action).getDeclaringClass().getSimpleName()
                : action.getClass().getSimpleName();
        return Messages.getMessageWithDefault(
            "viewer.action." + group.toLowerCase() + "." + String.valueOf(action).toLowerCase(), null);
    }

    @Override
    public String toString() {
        return String.valueOf(context.getAction());
    }
}
