package com.quatetix.mscope.common.execution;

/**
 * Runs an {@link Executable} on the input it was submitted with, as background work. Subclasses made without an
 * executable do their work in {@link #execute()} instead.
 *
 * @param <T> the type of the input
 */
public class ExecutionTask<T> extends BackgroundTask {

    private final Executable<? super T> executable;
    private final T input;

    public ExecutionTask(Executable<? super T> executable, T input) {
        this.executable = executable;
        this.input = input;
    }

    protected ExecutionTask() {
        this(null, null);
    }

    @Override
    protected void execute() throws Exception {
        executable.execute(input);
    }
}
