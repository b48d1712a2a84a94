package com.quatetix.mscope.common;

/**
 * Visits the entries (key and value) of a store one by one.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface EntryVisitor<K, V> {

    void visit(K key, V value);
}
