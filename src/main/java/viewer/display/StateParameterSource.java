package viewer.display;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * State parameters that follow a chosen state; while none is chosen they follow a store of their own that starts
 * with the default values. Reads and transactions go to the state followed.
 *
 * @param <P> the parameter family
 */
public class StateParameterSource<P> implements StateParameterHolder<P>, Destroyable {

    private final ParameterSet<P> parameters;
    private final StateSource<P> defaults;
    private final List<ParameterListener<P>> listeners = new CopyOnWriteArrayList<ParameterListener<P>>();
    private final ParameterListener<P> forwarder = new ParameterListener<P>() {
        @Override
        public void parameterChanged(ParameterModel<P> model, ParameterChange<P> change) {
            fire(change);
        }
    };
    private StateSource<P> current;

    public StateParameterSource(ParameterSet<P> parameters) {
        this.parameters = parameters;
        this.defaults = new StateValue<P>(parameters);
        this.current = defaults;
        defaults.addListener(forwarder);
    }

    @Override
    public void setState(StateSource<P> state) {
        StateSource<P> next = state == null ? defaults : state;
        StateSource<P> previous;
        synchronized (this) {
            previous = current;
            if (previous == next) {
                return;
            }
            previous.removeListener(forwarder);
            current = next;
            next.addListener(forwarder);
        }
        Set<ParameterKey<?, P>> changed = new LinkedHashSet<ParameterKey<?, P>>();
        for (ParameterKey<?, P> key : parameters) {
            if (!Objects.equals(previous.get(key), next.get(key))) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            fire(new SwitchChange<P>(changed));
        }
    }

    @Override
    public void clear() {
        setState(null);
    }

    /**
     * @return the state followed now (the own store while no state is chosen)
     */
    protected synchronized StateSource<P> current() {
        return current;
    }

    private void fire(ParameterChange<P> change) {
        for (ParameterListener<P> listener : listeners) {
            listener.parameterChanged(this, change);
        }
    }

    @Override
    public void addListener(ParameterListener<P> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ParameterListener<P> listener) {
        listeners.remove(listener);
    }

    @Override
    public void update(ParameterTransaction<P> transaction) {
        current().update(transaction);
    }

    @Override
    public <V> V get(ParameterKey<V, P> key) {
        return current().get(key);
    }

    @Override
    public boolean isSet(ParameterKey<?, P> key) {
        return current().isSet(key);
    }

    @Override
    public <K, V> V getValue(ParameterKey<? extends Map<K, V>, P> key, K mapKey) {
        return current().getValue(key, mapKey);
    }

    @Override
    public boolean contains(ParameterKey<?, P> key, Object element) {
        return current().contains(key, element);
    }

    @Override
    public int count(ParameterKey<?, P> key) {
        return current().count(key);
    }

    @Override
    public <K, V> Iterable<ParameterEntry<K, V>> getEntries(ParameterKey<? extends Map<K, V>, P> key) {
        return current().getEntries(key);
    }

    /**
     * Stops following the chosen state and drops the listeners.
     */
    @Override
    public void destroy() {
        synchronized (this) {
            current.removeListener(forwarder);
            current = defaults;
        }
        listeners.clear();
    }

    /**
     * The parameters whose values differ between the state left and the state followed now.
     */
    private static final class SwitchChange<P> implements ParameterChange<P> {

        private final Set<ParameterKey<?, P>> keys;

        private SwitchChange(Set<ParameterKey<?, P>> keys) {
            this.keys = Collections.unmodifiableSet(keys);
        }

        @Override
        @SafeVarargs
        public final boolean contains(ParameterKey<?, P>... asked) {
            for (ParameterKey<?, P> key : asked) {
                if (keys.contains(key)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return keys.toString();
        }
    }
}
