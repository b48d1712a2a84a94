package com.quatetix.mscope.common.execution;

/**
 * Is told when a {@link ProcessExecutable} changes its state.
 */
public interface ExecutableListener {

    /**
     * @param executable the execution whose state changed
     * @param state      its new state
     */
    void onStateChanged(ProcessExecutable executable, ProcessExecutable.State state);
}
