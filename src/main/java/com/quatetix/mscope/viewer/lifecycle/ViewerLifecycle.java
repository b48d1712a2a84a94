package com.quatetix.mscope.viewer.lifecycle;

import com.quatetix.mscope.common.lifecycle.LifecyclePluginException;
import com.quatetix.mscope.viewer.lifecycle.plugins.ViewerLifecyclePlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.ViewerLifecycleStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Starts and stops the viewer: runs the steps of its plugins stage by stage ({@link ViewerLifecycleStage} order),
 * within a stage the higher priority first and then in the order the plugins and steps were added; stops the
 * started steps in the reverse order.
 */
public class ViewerLifecycle {

    private static final Logger LOG = Logger.getLogger(ViewerLifecycle.class);

    private static final Comparator<ViewerLifecycleStep> STEP_ORDER = new Comparator<ViewerLifecycleStep>() {
        @Override
        public int compare(ViewerLifecycleStep a, ViewerLifecycleStep b) {
            int byStage = stageOf(a).compareTo(stageOf(b));
            return byStage != 0 ? byStage : Integer.compare(b.getPriority(), a.getPriority());
        }
    };

    private final LifecycleContext context;
    private final List<ViewerLifecyclePlugin> plugins = new ArrayList<ViewerLifecyclePlugin>();
    /** The steps started so far, in the order they were started. */
    private final List<ViewerLifecycleStep> started = new ArrayList<ViewerLifecycleStep>();
    private boolean disposed;

    public ViewerLifecycle(LifecycleContext context) {
        this.context = context;
    }

    public LifecycleContext getContext() {
        return context;
    }

    /**
     * Adds a plugin, whose steps run at the next {@link #start()}.
     *
     * @throws IllegalArgumentException when a step has no viewer lifecycle stage
     */
    public synchronized void addPlugin(ViewerLifecyclePlugin plugin) {
        checkNotDisposed();
        for (ViewerLifecycleStep step : plugin.getSteps()) {
            stageOf(step);
        }
        plugins.add(plugin);
    }

    /**
     * Starts the steps of all plugins in order. When a step fails, the steps started before it are stopped again.
     *
     * @throws LifecyclePluginException when a step failed
     * @throws IllegalStateException    when started already or disposed of
     */
    public synchronized void start() throws LifecyclePluginException {
        checkNotDisposed();
        if (!started.isEmpty()) {
            throw new IllegalStateException("The viewer lifecycle is running already");
        }
        List<ViewerLifecycleStep> steps = new ArrayList<ViewerLifecycleStep>();
        for (ViewerLifecyclePlugin plugin : plugins) {
            steps.addAll(plugin.getSteps());
        }
        Collections.sort(steps, STEP_ORDER);

        for (ViewerLifecycleStep step : steps) {
            LOG.info("Starting " + step);
            try {
                step.startStep();
            } catch (Exception e) {
                LOG.error("Could not start " + step, e);
                stop();
                throw e instanceof LifecyclePluginException ? (LifecyclePluginException) e
                        : new LifecyclePluginException("Could not start " + step + ": " + e.getMessage(), e);
            }
            started.add(step);
        }
    }

    /**
     * Stops the started steps, the last started first. A step that fails to stop is logged and the others go on.
     */
    public synchronized void stop() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ViewerLifecycleStep step = started.remove(i);
            LOG.info("Stopping " + step);
            try {
                step.stopStep();
            } catch (Exception e) {
                LOG.warn("Could not stop " + step, e);
            }
        }
    }

    /**
     * Stops the lifecycle if it runs and forgets its plugins; it cannot be started again.
     */
    public synchronized void dispose() {
        stop();
        plugins.clear();
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("The viewer lifecycle was disposed of");
        }
    }

    private static ViewerLifecycleStage stageOf(ViewerLifecycleStep step) {
        if (!(step.getStage() instanceof ViewerLifecycleStage)) {
            throw new IllegalArgumentException(step + " has no viewer lifecycle stage");
        }
        return (ViewerLifecycleStage) step.getStage();
    }
}
