package viewer.display;

import javax.swing.JOptionPane;

/**
 * An action that asks the user to confirm before the wrapped action is performed (deleting an annotation ...);
 * enabled as the wrapped action is, whose changes its button hears (as {@link ResetAction} passes them on).
 */
public class ConfirmAction extends ResetAction {

    private final Action2 action;

    public ConfirmAction(Action2 action) {
        super(action);
        this.action = action;
    }

    /**
     * Runs the wrapped action once the user confirmed it.
     */
    @Override
    public void run() throws Exception {
        if (confirmed()) {
            action.run();
        }
    }

    @Override
    public void perform(String source) {
        if (isEnabled(source) && confirmed()) {
            action.perform(source);
        }
    }

    private static boolean confirmed() {
        return JOptionPane.showConfirmDialog(null, "Are you sure?", "Confirm",
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
