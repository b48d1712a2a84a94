package viewer.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.EntryVisitor;
import com.quatetix.mscope.common.Mapper;

/**
 * A model store that makes the model of a key through a factory, which also gives the resources to release with
 * it. A new model first gets the defaults of the store. A model no longer used by anyone is kept while it holds
 * values other than the parameter defaults (state to save); otherwise it is released.
 *
 * @param <K> the type of the keys
 * @param <P> the parameter family
 */
public class ModelStoreFactory<K, P> implements ModelStore<K, P>, Destroyable {

    private final ParameterSet<P> parameters;
    private final Mapper<Pair<ModelSource<P>, Destroyable>, K> factory;
    private final ParameterTransaction<P> defaults;
    private final Map<K, Entry<P>> entries = new LinkedHashMap<K, Entry<P>>();

    /**
     * @param parameters the parameters of the models
     * @param factory    makes the model of a key, with the resources to release with it
     * @param defaults   the values to give each new model, or null to keep the parameter defaults
     */
    public ModelStoreFactory(ParameterSet<P> parameters, Mapper<Pair<ModelSource<P>, Destroyable>, K> factory,
                             ParameterTransaction<P> defaults) {
        this.parameters = parameters;
        this.factory = factory;
        this.defaults = defaults;
    }

    @Override
    public synchronized StateSource<P> get(K key) {
        Entry<P> entry = entries.get(key);
        if (entry == null) {
            Pair<ModelSource<P>, Destroyable> made = factory.apply(key);
            entry = new Entry<P>(made.first, made.second);
            if (defaults != null) {
                entry.model.update(defaults);
            }
            entries.put(key, entry);
        }
        entry.users++;
        return entry.model;
    }

    /**
     * A model that this store did not hand out is ignored.
     */
    @Override
    public void release(ParameterModel<P> model) {
        Entry<P> released = null;
        synchronized (this) {
            for (Map.Entry<K, Entry<P>> candidate : entries.entrySet()) {
                Entry<P> entry = candidate.getValue();
                if (entry.model == model) {
                    entry.users = Math.max(0, entry.users - 1);
                    if (entry.users == 0 && !holdsState(entry.model)) {
                        entries.remove(candidate.getKey());
                        released = entry;
                    }
                    break;
                }
            }
        }
        if (released != null) {
            released.dispose();
        }
    }

    private boolean holdsState(ParameterModel<P> model) {
        for (ParameterKey<?, P> key : parameters) {
            if (model.isSet(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void forEach(EntryVisitor<K, ParameterModel<P>> visitor) {
        List<Map.Entry<K, Entry<P>>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Map.Entry<K, Entry<P>>>(entries.entrySet());
        }
        for (Map.Entry<K, Entry<P>> entry : snapshot) {
            visitor.visit(entry.getKey(), entry.getValue().model);
        }
    }

    /**
     * Releases every model.
     */
    @Override
    public void destroy() {
        List<Entry<P>> all;
        synchronized (this) {
            all = new ArrayList<Entry<P>>(entries.values());
            entries.clear();
        }
        for (Entry<P> entry : all) {
            entry.dispose();
        }
    }

    /**
     * A model, its resources, and the number of its users.
     */
    private static final class Entry<P> {

        private final ModelSource<P> model;
        private final Destroyable resources;
        private int users;

        private Entry(ModelSource<P> model, Destroyable resources) {
            this.model = model;
            this.resources = resources;
        }

        private void dispose() {
            try {
                resources.destroy();
            } finally {
                if (model instanceof Destroyable) {
                    ((Destroyable) model).destroy();
                }
            }
        }
    }
}
