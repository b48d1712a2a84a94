package viewer.display;

import javax.swing.JOptionPane;

/**
 * An action that asks the user to confirm before the wrapped action is performed (deleting an annotation ...).
 */
public class ConfirmAction implements Action2 {

    private final Action2 action;

    public ConfirmAction(Action2 action) {
        this.action = action;
    }

    @Override
    public boolean isEnabled(String source) {
        return action.isEnabled(source);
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
