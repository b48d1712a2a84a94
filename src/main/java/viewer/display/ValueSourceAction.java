package viewer.display;

import com.quatetix.mscope.common.ValuePrompt;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

/**
 * Creates the task of a dialog action: the task asks the user for a value and performs the value action with it;
 * nothing is performed when the user cancels.
 *
 * @param <T> the type of the value
 */
public class ValueSourceAction<T> implements ActionFactoryProvider {

    private final ValuePrompt<T> prompt;
    private final ActionGroup<T> action;

    public ValueSourceAction(ValuePrompt<T> prompt, ActionGroup<T> action) {
        this.prompt = prompt;
        this.action = action;
    }

    @Override
    public Action2 createAction(final String actionName) {
        return new Action2() {
            @Override
            public void run() {
                T value = prompt.prompt();
                if (value != null) {
                    action.perform(value, actionName);
                }
            }
        };
    }
}
