package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the values of the parameters of one family. Values change only in transactions: a transaction edits
 * a private overlay of the values, which is committed when it ends normally and dropped when it throws. After
 * a commit that changed something, each listener is told once of all the parameters that changed. A
 * transaction started inside a running one (in the same thread) joins it.
 *
 * @param <P> the parameter family
 */
public class ParameterStoreImpl<P> implements StateSource<P>, Destroyable
{
    private final Map<ParameterKey<?, P>, Object> values = new HashMap<ParameterKey<?, P>, Object>();
    private final List<ParameterListener<P>> listeners = new CopyOnWriteArrayList<ParameterListener<P>>();
    private final Object lock = new Object();
    private Editor openEditor;
    private Thread openThread;

    public ParameterStoreImpl(ParameterSet<P> parameters)
    {
        for (ParameterKey<?, P> key : parameters)
        {
            values.put(key, key.getDefaultValue());
        }
    }

    @Override
    public void addListener(ParameterListener<P> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ParameterListener<P> listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void update(ParameterTransaction<P> transaction)
    {
        Change<P> change;
        synchronized (lock)
        {
            if (openEditor != null && openThread == Thread.currentThread())
            {
                transaction.apply(openEditor);
                return;
            }
            Editor editor = new Editor();
            openEditor = editor;
            openThread = Thread.currentThread();
            try
            {
                transaction.apply(editor);
            }
            finally
            {
                openEditor = null;
                openThread = null;
            }
            change = commit(editor.changes);
        }
        if (!change.keys.isEmpty())
        {
            for (ParameterListener<P> listener : listeners)
            {
                listener.parameterChanged(this, change);
            }
        }
    }

    private Change<P> commit(Map<ParameterKey<?, P>, Object> edits)
    {
        Set<ParameterKey<?, P>> changed = new LinkedHashSet<ParameterKey<?, P>>();
        for (Map.Entry<ParameterKey<?, P>, Object> edit : edits.entrySet())
        {
            if (!Objects.equals(committed(edit.getKey()), edit.getValue()))
            {
                values.put(edit.getKey(), edit.getValue());
                changed.add(edit.getKey());
            }
        }
        return new Change<P>(changed);
    }

    private Object committed(ParameterKey<?, P> key)
    {
        synchronized (lock)
        {
            return values.containsKey(key) ? values.get(key) : key.getDefaultValue();
        }
    }

    @Override
    public <V> V get(ParameterKey<V, P> key)
    {
        return Values.<V>cast(committed(key));
    }

    @Override
    public boolean isSet(ParameterKey<?, P> key)
    {
        return !Objects.equals(committed(key), key.getDefaultValue());
    }

    @Override
    public <K, V> V getValue(ParameterKey<? extends Map<K, V>, P> key, K mapKey)
    {
        return Values.getValue(committed(key), mapKey);
    }

    @Override
    public boolean contains(ParameterKey<?, P> key, Object element)
    {
        return Values.contains(committed(key), element);
    }

    @Override
    public int count(ParameterKey<?, P> key)
    {
        return Values.count(committed(key));
    }

    @Override
    public <K, V> Iterable<ParameterEntry<K, V>> getEntries(ParameterKey<? extends Map<K, V>, P> key)
    {
        return Values.entries(committed(key));
    }

    /**
     * Drops all listeners.
     */
    @Override
    public void destroy()
    {
        listeners.clear();
    }

    /**
     * The editor of one transaction: its edits overlay the committed values.
     */
    private class Editor implements ParameterEditor<P>
    {
        private final Map<ParameterKey<?, P>, Object> changes = new LinkedHashMap<ParameterKey<?, P>, Object>();

        private Object current(ParameterKey<?, P> key)
        {
            return changes.containsKey(key) ? changes.get(key) : committed(key);
        }

        @Override
        public <V> V get(ParameterKey<V, P> key)
        {
            return Values.<V>cast(current(key));
        }

        @Override
        public boolean isSet(ParameterKey<?, P> key)
        {
            return !Objects.equals(current(key), key.getDefaultValue());
        }

        @Override
        public <K, V> V getValue(ParameterKey<? extends Map<K, V>, P> key, K mapKey)
        {
            return Values.getValue(current(key), mapKey);
        }

        @Override
        public boolean contains(ParameterKey<?, P> key, Object element)
        {
            return Values.contains(current(key), element);
        }

        @Override
        public int count(ParameterKey<?, P> key)
        {
            return Values.count(current(key));
        }

        @Override
        public <K, V> Iterable<ParameterEntry<K, V>> getEntries(ParameterKey<? extends Map<K, V>, P> key)
        {
            return Values.entries(current(key));
        }

        @Override
        public <V> void set(ParameterKey<V, P> key, V value)
        {
            changes.put(key, value);
        }

        @Override
        public <K, V> void put(ParameterKey<? extends Map<K, V>, P> key, K mapKey, V value)
        {
            Map<K, V> map = Values.copyMap(current(key));
            map.put(mapKey, value);
            changes.put(key, map);
        }

        @Override
        public <E> void add(ParameterKey<? extends Collection<E>, P> key, E element)
        {
            Collection<E> collection = Values.copyCollection(current(key));
            collection.add(element);
            changes.put(key, collection);
        }

        @Override
        public void remove(ParameterKey<?, P> key, Object element)
        {
            Object value = current(key);
            if (value instanceof Map)
            {
                Map<Object, Object> map = Values.copyMap(value);
                map.remove(element);
                changes.put(key, map);
            }
            else if (value instanceof Collection)
            {
                Collection<Object> collection = Values.copyCollection(value);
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
                Map<Object, Object> map = Values.copyMap(value);
                map.clear();
                changes.put(key, map);
            }
            else if (value instanceof Collection)
            {
                Collection<Object> collection = Values.copyCollection(value);
                collection.clear();
                changes.put(key, collection);
            }
        }

        @Override
        public void reset(ParameterKey<?, P> key)
        {
            changes.put(key, key.getDefaultValue());
        }
    }

    /**
     * The parameters changed by one commit.
     */
    private static final class Change<P> implements ParameterChange<P>
    {
        private final Set<ParameterKey<?, P>> keys;

        private Change(Set<ParameterKey<?, P>> keys)
        {
            this.keys = Collections.unmodifiableSet(keys);
        }

        @Override
        @SafeVarargs
        public final boolean contains(ParameterKey<?, P>... asked)
        {
            for (ParameterKey<?, P> key : asked)
            {
                if (keys.contains(key))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString()
        {
            return keys.toString();
        }
    }

    /**
     * Element access to map- and collection-valued parameters; a null value reads as empty.
     */
    static final class Values
    {
        @SuppressWarnings("unchecked")
        static <V> V cast(Object value)
        {
            return (V) value;
        }

        static <K, V> V getValue(Object value, K mapKey)
        {
            return value instanceof Map ? Values.<V>cast(((Map<?, ?>) value).get(mapKey)) : null;
        }

        static boolean contains(Object value, Object element)
        {
            if (value instanceof Map)
            {
                return ((Map<?, ?>) value).containsKey(element);
            }
            return value instanceof Collection && ((Collection<?>) value).contains(element);
        }

        static int count(Object value)
        {
            if (value instanceof Map)
            {
                return ((Map<?, ?>) value).size();
            }
            return value instanceof Collection ? ((Collection<?>) value).size() : 0;
        }

        static <K, V> Iterable<ParameterEntry<K, V>> entries(Object value)
        {
            List<ParameterEntry<K, V>> entries = new ArrayList<ParameterEntry<K, V>>();
            if (value instanceof Map)
            {
                Map<K, V> map = cast(value);
                for (Map.Entry<K, V> entry : map.entrySet())
                {
                    entries.add(new ParameterEntry<K, V>(entry.getKey(), entry.getValue()));
                }
            }
            return entries;
        }

        static <K, V> Map<K, V> copyMap(Object value)
        {
            if (value instanceof SortedMap)
            {
                return new TreeMap<K, V>(Values.<SortedMap<K, V>>cast(value));
            }
            Map<K, V> copy = new LinkedHashMap<K, V>();
            if (value instanceof Map)
            {
                copy.putAll(Values.<Map<K, V>>cast(value));
            }
            return copy;
        }

        static <E> Collection<E> copyCollection(Object value)
        {
            if (value instanceof SortedSet)
            {
                return new TreeSet<E>(Values.<SortedSet<E>>cast(value));
            }
            if (value instanceof Set)
            {
                return new LinkedHashSet<E>(Values.<Set<E>>cast(value));
            }
            return value instanceof Collection
                ? new ArrayList<E>(Values.<Collection<E>>cast(value))
                : new ArrayList<E>();
        }
    }
}
