package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The value of one parameter of a model as an observable value: the listeners are told the new value each time
 * a change of the model touches the parameter.
 *
 * @param <P> the parameter family
 * @param <V> the type of the parameter value
 */
public class ParameterValue<P, V> implements ObservableValue<V>, Destroyable
{
    private final ParameterKey<? extends V, P> key;
    private final ParameterModel<P> model;
    private final List<ChangeListener4<ObservableValue<V>, V>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<V>, V>>();
    private final ParameterListener<P> parameterListener = new ParameterListener<P>()
    {
        @Override
        public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change)
        {
            if (change.contains(key))
            {
                V value = getValue();
                for (ChangeListener4<ObservableValue<V>, V> listener : listeners)
                {
                    listener.changed(ParameterValue.this, value);
                }
            }
        }
    };

    public ParameterValue(ParameterKey<? extends V, P> key, ParameterModel<P> model)
    {
        this.key = key;
        this.model = model;
        model.addListener(parameterListener);
    }

    /**
     * @return the model that holds the parameter
     */
    protected ParameterModel<P> getModel()
    {
        return model;
    }

    @Override
    public V getValue()
    {
        return model.get(key);
    }

    @Override
    public void addListener(ChangeListener4<ObservableValue<V>, V> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener4<ObservableValue<V>, V> listener)
    {
        listeners.remove(listener);
    }

    /**
     * Stops watching the model and drops the listeners.
     */
    @Override
    public void destroy()
    {
        model.removeListener(parameterListener);
        listeners.clear();
    }
}
