package com.quatetix.mscope.common;

/**
 * Is handed a value once it is available (a state to save, a loaded description, a user's choice).
 *
 * @param <T> the type of the value
 */
public interface ValueHolder<T> {

    void set(T value);
}
