package com.quatetix.mscope.common.execution;

/**
 * The execution of a {@link Job}: run by an executor, it tells its failure handlers when the job fails.
 */
public class JobRunner extends ProcessExecutable<Object> {

    private final Job job;

    public JobRunner(Job job) {
        this.job = job;
    }

    @Override
    protected Object execute() throws Exception {
        job.perform();
        return null;
    }
}
