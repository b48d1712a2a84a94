package com.quatetix.mscope.common;

/**
 * Asks the user for a value: a file to load, a name and description to save under ...
 *
 * @param <T> the type of the value
 */
public interface ValuePrompt<T> {

    /**
     * @return the value the user gave, or null when the user cancelled
     */
    T prompt();
}
