package com.quatetix.mscope.common.lifecycle;

/**
 * A stage of a lifecycle; the stages are ordered: plugin steps start stage after stage, and stop in reverse.
 *
 * @param <S> the stage type itself (an enum of the stages of one lifecycle)
 */
public interface LifecycleStage<S extends LifecycleStage<S>> extends Comparable<S> {
}
