package com.quatetix.mscope.common;

/**
 * An object that holds resources (listeners, views, threads ...) and releases them when destroyed.
 */
public interface Destroyable {

    /** A destroyable that owns nothing, so destroying it releases nothing. */
    Destroyable NONE = new Destroyable() {
        @Override
        public void destroy() {
            // owns no resources
        }
    };

    /**
     * Releases every resource that this object holds. The object is not used afterwards.
     */
    void destroy();
}
