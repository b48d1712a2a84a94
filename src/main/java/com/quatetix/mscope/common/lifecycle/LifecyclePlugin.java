package com.quatetix.mscope.common.lifecycle;

import com.quatetix.mscope.common.Destroyable;

/**
 * A part of a lifecycle that is started and stopped with it. Plugins are ordered by {@link #getOrder()}.
 */
public interface LifecyclePlugin extends Comparable<Object>, Destroyable {

    /**
     * @return the position of the plugin among the plugins of its lifecycle, lower first
     */
    int getOrder();

    /**
     * @return whether the lifecycle cannot go on when the plugin fails to start
     */
    boolean isRequired();

    boolean isRunning();

    void start() throws LifecyclePluginException;

    void stop();

    void addListener(LifecycleListener<?> listener);

    void removeListener(LifecycleListener<?> listener);

    /**
     * @return a description of the plugin for messages
     */
    String describe();
}
