package com.quatetix.mscope.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Helpers for collections and iterables; a {@code null} iterable counts as empty.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Iterable<?> items) {
        return items == null || !items.iterator().hasNext();
    }

    public static boolean isNotEmpty(Iterable<?> items) {
        return !isEmpty(items);
    }

    /**
     * @return whether the iterable holds at least one element
     */
    public static boolean hasValue(Iterable<?> items) {
        return !isEmpty(items);
    }

    public static int size(Iterable<?> items) {
        if (items == null) {
            return 0;
        }
        if (items instanceof Collection) {
            return ((Collection<?>) items).size();
        }
        int count = 0;
        for (Iterator<?> it = items.iterator(); it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }

    /**
     * @return the first element, or {@code null} when there is none
     */
    public static <T> T first(Iterable<T> items) {
        if (items == null) {
            return null;
        }
        Iterator<T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /**
     * @return the element at the given position of the iteration
     * @throws IndexOutOfBoundsException when there are not so many elements
     */
    public static <T> T elementAt(int index, Iterable<T> items) {
        if (index >= 0 && items != null) {
            int i = 0;
            for (T item : items) {
                if (i++ == index) {
                    return item;
                }
            }
        }
        throw new IndexOutOfBoundsException("No element at " + index);
    }

    public static boolean contains(Iterable<?> items, Object item) {
        if (items == null) {
            return false;
        }
        if (items instanceof Collection) {
            return ((Collection<?>) items).contains(item);
        }
        for (Object element : items) {
            if (element == null ? item == null : element.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the element of {@code items} equal to {@code item}, or {@code item} itself when none is
     */
    @SuppressWarnings("unchecked")
    public static <T> T findEqual(Iterable<?> items, T item) {
        if (items != null) {
            for (Object element : items) {
                if (element != null && element.equals(item)) {
                    return (T) element;
                }
            }
        }
        return item;
    }

    /**
     * @return the element that follows {@code item} in the set, or {@code null} when it is the last
     */
    public static <T> T next(T item, SortedSet<T> items) {
        Iterator<T> tail = items.tailSet(item).iterator();
        while (tail.hasNext()) {
            T candidate = tail.next();
            if (!candidate.equals(item)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * @return the element that precedes {@code item} in the set, or {@code null} when it is the first
     */
    public static <T> T previous(T item, SortedSet<T> items) {
        SortedSet<T> head = items.headSet(item);
        return head.isEmpty() ? null : head.last();
    }

    public static <T> ArrayList<T> toList(Iterable<T> items) {
        ArrayList<T> list = new ArrayList<T>();
        if (items != null) {
            for (T item : items) {
                list.add(item);
            }
        }
        return list;
    }

    public static <T> Set<T> toSet(Iterable<T> items) {
        Set<T> set = new LinkedHashSet<T>();
        if (items != null) {
            for (T item : items) {
                set.add(item);
            }
        }
        return set;
    }

    /**
     * @return a new modifiable list with the elements
     */
    public static <T> List<T> copyList(Iterable<T> items) {
        return toList(items);
    }

    /**
     * @return an unmodifiable copy of the elements, unaffected by later changes of the source
     */
    public static <T> List<T> copyOf(Iterable<T> items) {
        return Collections.unmodifiableList(toList(items));
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * @return a new list with the elements in the order of the comparator
     */
    public static <T> List<T> sorted(Iterable<T> items, Comparator<? super T> order) {
        List<T> list = toList(items);
        Collections.sort(list, order);
        return list;
    }

    /**
     * Adds every element of {@code source} to {@code target}.
     */
    public static <T> void addAll(Iterable<? extends T> source, Collection<T> target) {
        if (source != null) {
            for (T item : source) {
                target.add(item);
            }
        }
    }

    /**
     * @return the string forms of the elements, separated by {@code separator}
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * @return the elements joined with {@code separator}, preceded by {@code prefix} (a bullet list when the
     * separator ends with the prefix)
     */
    public static String joinWithPrefix(Iterable<?> items, String separator, String prefix) {
        return prefix + join(items, separator);
    }
}
