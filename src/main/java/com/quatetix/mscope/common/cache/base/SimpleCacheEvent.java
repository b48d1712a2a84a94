package com.quatetix.mscope.common.cache.base;

import com.quatetix.mscope.common.cache.CacheEvent;
import com.quatetix.mscope.common.util.ObjectUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Set;

public class SimpleCacheEvent<K> extends EventObject implements CacheEvent<K> {

    private EVENT_TYPE type;
    private Set<? extends K> keys;
    private long space;

    public SimpleCacheEvent(Object source, EVENT_TYPE type) {
        super(source);
        this.type = type;
        this.space = 0;
    }

    public SimpleCacheEvent(Object source, EVENT_TYPE type, K key, long total) {
        this(source, type);
        this.space = total;
        this.keys = new SingleElementSet<K>(key);
    }

    public SimpleCacheEvent(Object source, EVENT_TYPE type, Set<? extends K> keys, long total) {
        this(source, type);
        this.keys = keys;
        this.space = total;
    }

    @Override
    public EVENT_TYPE getType() {
        return type;
    }

    @Override
    public Set<? extends K> getKeys() {
        return keys;
    }

    @Override
    public long getSpace() {
        return space;
    }

    private static class SingleElementSet<T> implements Set<T> {

        private T element;

        private SingleElementSet(T element) {
            this.element = element;
        }

        @Override
        public int size() {
            return element==null ? 0 : 1;
        }

        @Override
        public boolean isEmpty() {
            return element==null;
        }

        @Override
        public boolean contains(Object o) {
            return ObjectUtils.equalsSafe(o, element);
        }

        @Override
        public Iterator<T> iterator() {
            return new Iterator<T>() {
                T element = SingleElementSet.this.element;

                @Override
                public boolean hasNext() {
                    return element!=null;
                }

                @Override
                public T next() {
                    T el = element;
                    element = null;
                    return el;
                }

                @Override
                public void remove() {
                    return;
                }
            };
        }

        @Override
        public Object[] toArray() {
            if (element!=null) {
                return new Object[]{ element };
            } else {
                return new Object[0];
            }
        }

        @Override
        public <A> A[] toArray(A[] a) {
            if (element!=null) {
                if (a.length < 1) {
                    a = Arrays.copyOf(a, 1);
                }
                a[0] = (A)element;
            }
            return a;
        }

        @Override
        public boolean add(T t) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            for (Object el : c) {
                if (!ObjectUtils.equalsSafe(el, element)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            element = null;
        }
    }

}
