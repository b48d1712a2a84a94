package viewer.display;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Collects the changes of a transaction over the values of a {@link ParameterTarget} without touching them:
 * reads see the changes made so far. A value set under a {@link TypedParameterKey} goes through
 * {@link #set(TypedParameterKey, Object)}, which a subclass overrides to filter or redirect changes; what that
 * method sets itself (through {@code super.set}) is recorded as it is.
 *
 * @param <P> the parameter family
 */
public class ParameterChangeSet<P> implements ParameterEditor<P>
{
    private final ParameterTarget<P> target;
    private final Map<ParameterKey<?, P>, Object> changes = new LinkedHashMap<ParameterKey<?, P>, Object>();
    private boolean filtering;

    public ParameterChangeSet(ParameterTarget<P> target)
    {
        this.target = target;
    }

    /**
     * Records the value; a subclass overrides this to filter the values set under typed keys.
     */
    public <T, TM> void set(TypedParameterKey<T, TM, P> key, TM value)
    {
        changes.put(key, value);
    }

    /**
     * Gives the parameter back its default value.
     */
    public void unset(ParameterKey<?, P> key)
    {
        changes.put(key, key.getDefaultValue());
    }

    /**
     * @return whether any recorded value differs from the value of the target
     */
    public boolean hasChanges()
    {
        return !getChanges().isEmpty();
    }

    /**
     * @return the recorded values that differ from the values of the target, in the order first set
     */
    public Map<ParameterKey<?, P>, Object> getChanges()
    {
        Map<ParameterKey<?, P>, Object> differing = new LinkedHashMap<ParameterKey<?, P>, Object>();
        for (Map.Entry<ParameterKey<?, P>, Object> change : changes.entrySet())
        {
            if (!Objects.equals(change.getValue(), target.get(change.getKey())))
            {
                differing.put(change.getKey(), change.getValue());
            }
        }
        return Collections.unmodifiableMap(differing);
    }

    private Object current(ParameterKey<?, P> key)
    {
        return changes.containsKey(key) ? changes.get(key) : target.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> void set(ParameterKey<V, P> key, V value)
    {
        if (key instanceof TypedParameterKey && !filtering)
        {
            filtering = true;
            try
            {
                this.<V, V>set((TypedParameterKey<V, V, P>) key, value);
            }
            finally
            {
                filtering = false;
            }
        }
        else
        {
            changes.put(key, value);
        }
    }

    @Override
    public <V> V get(ParameterKey<V, P> key)
    {
        return ParameterStoreImpl.Values.<V>cast(current(key));
    }

    @Override
    public boolean isSet(ParameterKey<?, P> key)
    {
        return !Objects.equals(current(key), key.getDefaultValue());
    }

    @Override
    public <K, V> V getValue(ParameterKey<? extends Map<K, V>, P> key, K mapKey)
    {
        return ParameterStoreImpl.Values.getValue(current(key), mapKey);
    }

    @Override
    public boolean contains(ParameterKey<?, P> key, Object element)
    {
        return ParameterStoreImpl.Values.contains(current(key), element);
    }

    @Override
    public int count(ParameterKey<?, P> key)
    {
        return ParameterStoreImpl.Values.count(current(key));
    }

    @Override
    public <K, V> Iterable<ParameterEntry<K, V>> getEntries(ParameterKey<? extends Map<K, V>, P> key)
    {
        return ParameterStoreImpl.Values.entries(current(key));
    }

    @Override
    public <K, V> void put(ParameterKey<? extends Map<K, V>, P> key, K mapKey, V value)
    {
        Map<K, V> map = ParameterStoreImpl.Values.copyMap(current(key));
        map.put(mapKey, value);
        changes.put(key, map);
    }

    @Override
    public <E> void add(ParameterKey<? extends Collection<E>, P> key, E element)
    {
        Collection<E> collection = ParameterStoreImpl.Values.copyCollection(current(key));
        collection.add(element);
        changes.put(key, collection);
    }

    @Override
    public void remove(ParameterKey<?, P> key, Object element)
    {
        Object value = current(key);
        if (value instanceof Map)
        {
            Map<Object, Object> map = ParameterStoreImpl.Values.copyMap(value);
            map.remove(element);
            changes.put(key, map);
        }
        else if (value instanceof Collection)
        {
            Collection<Object> collection = ParameterStoreImpl.Values.copyCollection(value);
            collection.remove(element);
            changes.put(key, collection);
        }
    }

    @Override
    public void clear(ParameterKey<?, P> key)
    {
        Object value = current(key);
        if (value instanceof Map)
        {
            Map<Object, Object> map = ParameterStoreImpl.Values.copyMap(value);
            map.clear();
            changes.put(key, map);
        }
        else if (value instanceof Collection)
        {
            Collection<Object> collection = ParameterStoreImpl.Values.copyCollection(value);
            collection.clear();
            changes.put(key, collection);
        }
    }

    @Override
    public void reset(ParameterKey<?, P> key)
    {
        unset(key);
    }
}
