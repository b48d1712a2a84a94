package com.quatetix.mscope.common.execution;

/**
 * A piece of work without input or result, run by a {@link JobRunner}.
 */
public abstract class Job {

    /**
     * Does the work.
     *
     * @throws Exception when the work fails; the runner tells its failure handlers
     */
    protected abstract void perform() throws Exception;
}
