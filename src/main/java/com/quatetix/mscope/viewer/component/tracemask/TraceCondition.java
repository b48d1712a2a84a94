package com.quatetix.mscope.viewer.component.tracemask;

/**
 * A condition that the displayed view must meet for its area to be added to the trace.
 */
interface TraceCondition {

    /**
     * @return whether the condition holds now
     */
    boolean isSatisfied();
}
