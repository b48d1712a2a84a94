package com.quatetix.mscope.common.lifecycle;

/**
 * Is told when a lifecycle plugin starts, fails or stops.
 *
 * @param <S> the stage type of the lifecycle
 */
public interface LifecycleListener<S extends LifecycleStage<S>> {

    void onLifecycleEvent(LifecyclePluginEvent<S> event);
}
