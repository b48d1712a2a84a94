package com.quatetix.mscope.common;

/**
 * Holds the bindings, layers and buttons registered with it (a {@link ButtonFactory} under the name its
 * callers use) and removes them all when deactivated.
 */
public class DummyContainer extends ButtonFactory {

    /**
     * @return the same item, registered to be released with the container
     */
    public <T> T register(T item) {
        return track(item);
    }
}
