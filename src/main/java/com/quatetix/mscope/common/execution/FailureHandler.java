package com.quatetix.mscope.common.execution;

/**
 * Is told when an execution fails.
 */
public interface FailureHandler {

    /** The handler that ignores failures; callers skip it instead of attaching it. */
    FailureHandler NO_OP = new FailureHandler() {
        @Override
        public void handleFailure(ProcessExecutable executable, Exception cause) {
            // failures are not handled
        }
    };

    /**
     * @param executable the execution that failed
     * @param cause      why it failed
     */
    void handleFailure(ProcessExecutable executable, Exception cause);
}
