package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A fixed boolean: the value of a boolean field of a VSI volume, and a "disabled" flag for actions, which lets
 * them be performed only while the value is false.
 */
public class BooleanValue implements TagValue, ActionModifier {

    private final boolean value;
    private final List<ChangeListener3<ActionModifier>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<ActionModifier>>();

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public boolean allows(ActionContext<?> action, String source) {
        return !value;
    }

    @Override
    public void addListener(ChangeListener3<ActionModifier> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<ActionModifier> listener) {
        listeners.remove(listener);
    }
}
