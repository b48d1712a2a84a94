package com.quatetix.mscope.common;

/**
 * Receives a value once it is known (for example parsed).
 *
 * @param <T> the type of the value
 */
public interface Callback<T> {

    void onValue(T value);
}
