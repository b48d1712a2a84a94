package com.quatetix.mscope.viewer.lifecycle.plugins;

import com.quatetix.mscope.common.lifecycle.LifecyclePluginException;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;

/**
 * One step of a viewer lifecycle plugin: started in its {@link #getStage() stage}, before the steps of lower
 * {@link #getPriority() priority} of that stage, and stopped in the reverse order.
 */
public abstract class ViewerLifecycleStep {

    private final ViewerLifecyclePlugin plugin;

    protected ViewerLifecycleStep(ViewerLifecyclePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Does the work of the step.
     *
     * @throws LifecyclePluginException when the viewer cannot start
     */
    protected abstract void start() throws LifecyclePluginException;

    /**
     * Undoes what {@link #start()} did.
     */
    protected abstract void stop() throws LifecyclePluginException;

    /**
     * @return the position of the step within its stage: higher first
     */
    public abstract int getPriority();

    /**
     * @return the stage of the step, a {@link com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage}
     */
    public abstract LifecycleStage getStage();

    /**
     * Runs {@link #start()}; called by the lifecycle.
     */
    public final void startStep() throws LifecyclePluginException {
        start();
    }

    /**
     * Runs {@link #stop()}; called by the lifecycle.
     */
    public final void stopStep() throws LifecyclePluginException {
        stop();
    }

    @Override
    public String toString() {
        return plugin.getClass().getSimpleName() + "." + getClass().getSimpleName() + "[" + getStage() + ", "
                + getPriority() + "]";
    }
}
