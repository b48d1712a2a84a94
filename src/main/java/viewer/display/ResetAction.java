package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

/**
 * The action of a reset button (such as resetting the trace mask): a push button that runs the wrapped action
 * each time it is pressed, enabled as the action is.
 */
public class ResetAction implements Action2, ActionState {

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

    @Override
    public String getLabel() {
        return action instanceof ActionState ? ((ActionState) action).getLabel() : null;
    }

    /** Its button hears when the wrapped action is enabled or disabled. */
    @Override
    public void addListener(ChangeListener3<ActionState> listener) {
        if (action instanceof ActionState) {
            ((ActionState) action).addListener(listener);
        }
    }

    @Override
    public void removeListener(ChangeListener3<ActionState> listener) {
        if (action instanceof ActionState) {
            ((ActionState) action).removeListener(listener);
        }
    }
}
