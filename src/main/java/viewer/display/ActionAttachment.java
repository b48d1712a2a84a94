package viewer.display;

import com.quatetix.mscope.common.ActionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A condition made of the conditions attached to it for a while (a tool that is active, a task that runs ...):
 * it allows an action when every attached condition allows it, and tells its listeners when a condition is
 * attached, detached or changed.
 */
public class ActionAttachment extends ActionStateBase {

    private final List<ActionModifier> attached = new CopyOnWriteArrayList<ActionModifier>();

    /** Passes a change of an attached condition on to the listeners. */
    private final ChangeListener3<ActionModifier> attachedListener = new ChangeListener3<ActionModifier>() {
        @Override
        public void onChange(ActionModifier source) {
            fireStateChanged();
        }
    };

    /**
     * Attaches a condition until the returned result is deactivated.
     *
     * @param modifier the condition that the actions must meet meanwhile
     * @return deactivating it detaches the condition
     */
    public ActionResult attach(final ActionModifier modifier) {
        attached.add(modifier);
        modifier.addListener(attachedListener);
        fireStateChanged();
        return new ActionResult() {
            @Override
            public void deactivate() {
                if (attached.remove(modifier)) {
                    modifier.removeListener(attachedListener);
                    fireStateChanged();
                }
            }
        };
    }

    @Override
    protected boolean isEnabled(ActionContext<?> context, String source) {
        for (ActionModifier modifier : attached) {
            if (!modifier.allows(context, source)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Detaches every condition and drops the listeners.
     */
    @Override
    public void destroy() {
        for (ActionModifier modifier : attached) {
            modifier.removeListener(attachedListener);
        }
        attached.clear();
        super.destroy();
    }
}
