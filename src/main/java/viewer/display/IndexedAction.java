package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

/**
 * An action that performs a valued action with a fixed value (for example "move up" of one item of a list).
 *
 * @param <T> the type of the value
 */
public class IndexedAction<T> implements Action2 {

    private final ActionGroup<T> group;
    private final T value;

    public IndexedAction(ActionGroup<T> group, T value) {
        this.group = group;
        this.value = value;
    }

    @Override
    public void run() {
        group.perform(value, String.valueOf(value));
    }

    @Override
    public boolean isEnabled(String source) {
        return group.isEnabled(source);
    }

    @Override
    public void perform(String source) {
        if (isEnabled(source)) {
            group.perform(value, source);
        }
    }
}
