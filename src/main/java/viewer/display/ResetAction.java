package viewer.display;

/**
 * The action of a reset button (such as resetting the trace mask): a push button that runs the wrapped action
 * each time it is pressed, enabled as the action is.
 */
public class ResetAction implements Action2 {

    private final Action2 action;

    public ResetAction(Action2 action) {
        this.action = action;
    }

    @Override
    public boolean isEnabled(String source) {
        return action.isEnabled(source);
    }

    @Override
    public void run() throws Exception {
        action.run();
    }
}
