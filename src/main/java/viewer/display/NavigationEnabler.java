package viewer.display;

import com.quatetix.mscope.common.ActionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The condition of the navigation actions: they are allowed as long as every condition attached to it allows
 * them. Conditions are attached (for instance by the input bindings of a display) and detached through the
 * returned result; the listeners are told whenever an attached condition, or the set of them, changes.
 */
public class NavigationEnabler extends ActionStateBase {

    private final List<ActionModifier> conditions = new CopyOnWriteArrayList<ActionModifier>();

    private final ChangeListener3<ActionModifier> conditionListener = new ChangeListener3<ActionModifier>() {
        @Override
        public void onChange(ActionModifier source) {
            fireStateChanged();
        }
    };

    /**
     * Attaches a condition.
     *
     * @return the result that detaches it again
     */
    public ActionResult getResult(final ActionModifier condition) {
        conditions.add(condition);
        condition.addListener(conditionListener);
        fireStateChanged();
        return new ActionResult() {
            @Override
            public void deactivate() {
                if (conditions.remove(condition)) {
                    condition.removeListener(conditionListener);
                    fireStateChanged();
                }
            }
        };
    }

    @Override
    protected boolean isEnabled(ActionContext<?> context, String source) {
        for (ActionModifier condition : conditions) {
            if (!condition.allows(context, source)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        for (ActionModifier condition : conditions) {
            condition.removeListener(conditionListener);
        }
        conditions.clear();
        super.destroy();
    }
}
