package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;

/**
 * Derives boolean state parameters from conditions: a derived parameter is true unless one of the conditions
 * holds it false. The derived values are brought up to date when a condition is added or removed, when a
 * condition changes, and when the other parameters of the model change.
 *
 * @param <P> the parameter family
 */
public class ListenerBinding<P> implements RelatedParameterListeners<P>, Destroyable {

    private final ParameterModel<P> model;
    private final ParameterSet<P> derived;
    private final List<ConditionBase<P>> conditions = new CopyOnWriteArrayList<ConditionBase<P>>();

    private final ChangeListener3<ConditionBase<P>> conditionListener = new ChangeListener3<ConditionBase<P>>() {
        @Override
        public void onChange(ConditionBase<P> source) {
            update();
        }
    };

    private final ParameterListener<P> modelListener = new ParameterListener<P>() {
        @Override
        public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change) {
            update();
        }
    };

    /**
     * @param model   the model holding the parameters
     * @param derived the boolean parameters to derive
     */
    public ListenerBinding(ParameterModel<P> model, ParameterSet<P> derived) {
        this.model = model;
        this.derived = derived;
        model.addListener(modelListener);
        update();
    }

    @Override
    public ActionResult add(final ConditionBase<P> condition) {
        conditions.add(condition);
        condition.addListener(conditionListener);
        update();
        return new ActionResult() {
            @Override
            public void deactivate() {
                condition.removeListener(conditionListener);
                conditions.remove(condition);
                update();
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void update() {
        model.update(new ParameterTransaction<P>() {
            @Override
            public void apply(ParameterEditor<P> editor) {
                for (ParameterKey<?, P> key : derived) {
                    ParameterKey<Boolean, P> flag = (ParameterKey<Boolean, P>) key;
                    editor.set(flag, !isHeldFalse(flag));
                }
            }
        });
    }

    private boolean isHeldFalse(ParameterKey<Boolean, P> key) {
        for (ConditionBase<P> condition : conditions) {
            if (condition.isOutOfTolerance(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops deriving: no longer listens to the conditions or the model.
     */
    @Override
    public void destroy() {
        model.removeListener(modelListener);
        for (ConditionBase<P> condition : conditions) {
            condition.removeListener(conditionListener);
        }
        conditions.clear();
    }
}
