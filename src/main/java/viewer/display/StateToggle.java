package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * The selected state of a toggle button: the value of a boolean state parameter, told to the listeners each time
 * the parameter changes.
 *
 * @param <P> the parameter family
 */
public class StateToggle<P> implements ObservableValue<Boolean>, Destroyable {

    private final ParameterKey<Boolean, P> key;
    private final ParameterModel<P> model;
    private final List<ChangeListener4<ObservableValue<Boolean>, Boolean>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<Boolean>, Boolean>>();

    private final ParameterListener<P> parameterListener = new ParameterListener<P>() {
        @Override
        public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change) {
            if (change.contains(key)) {
                Boolean value = getValue();
                for (ChangeListener4<ObservableValue<Boolean>, Boolean> listener : listeners) {
                    listener.changed(StateToggle.this, value);
                }
            }
        }
    };

    public StateToggle(ParameterKey<Boolean, P> key, ParameterModel<P> model) {
        this.key = key;
        this.model = model;
        model.addListener(parameterListener);
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE.equals(model.get(key));
    }

    @Override
    public void addListener(ChangeListener4<ObservableValue<Boolean>, Boolean> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener4<ObservableValue<Boolean>, Boolean> listener) {
        listeners.remove(listener);
    }

    @Override
    public void destroy() {
        model.removeListener(parameterListener);
        listeners.clear();
    }
}
