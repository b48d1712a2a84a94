package com.quatetix.mscope.common.execution;

import org.apache.log4j.Logger;

/**
 * Work run away from the event thread; a failure is logged, the work reports its own progress and errors.
 */
public abstract class BackgroundTask implements Runnable {

    private static final Logger LOG = Logger.getLogger(BackgroundTask.class);

    /**
     * Does the work.
     *
     * @throws Exception when the work fails
     */
    protected abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            LOG.error("Background task failed", e);
        }
    }
}
