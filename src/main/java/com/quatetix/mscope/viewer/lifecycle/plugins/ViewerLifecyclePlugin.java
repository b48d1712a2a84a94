package com.quatetix.mscope.viewer.lifecycle.plugins;

import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of the viewer's start: a set of steps that share the lifecycle context, which they fill and clear.
 */
public abstract class ViewerLifecyclePlugin {

    /** What the steps of all plugins exchange: configuration, services, the application. */
    protected final LifecycleContext context;

    private final List<ViewerLifecycleStep> steps = new ArrayList<ViewerLifecycleStep>();

    protected ViewerLifecyclePlugin(LifecycleContext context) {
        this.context = context;
    }

    /**
     * Adds a step; the lifecycle runs the steps by stage and priority.
     */
    protected void addStep(ViewerLifecycleStep step) {
        steps.add(step);
    }

    /**
     * @return the steps in the order they were added
     */
    public List<ViewerLifecycleStep> getSteps() {
        return Collections.unmodifiableList(steps);
    }
}
