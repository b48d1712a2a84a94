package com.quatetix.mscope.common.execution;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * An execution that an executor runs once: it computes a result, hands it to its result sinks and tells its
 * failure handlers when computing or handing on the result fails. Listeners follow its state.
 *
 * @param <R> the type of the result
 */
public abstract class ProcessExecutable<R> implements Runnable {

    private static final Logger LOG = Logger.getLogger(ProcessExecutable.class);

    /**
     * The states of an execution. It starts {@link #WAITING}; {@link #COMPLETED}, {@link #EXECUTION_FAILED}
     * (computing the result failed), {@link #PROCESS_FAILED} (handing the result to a sink failed) and
     * {@link #CANCELLED} are final.
     */
    public enum State {
        WAITING(false),
        RUNNING(false),
        COMPLETED(true),
        EXECUTION_FAILED(true),
        PROCESS_FAILED(true),
        CANCELLED(true);

        private final boolean done;

        State(boolean done) {
            this.done = done;
        }
    }

    private final List<ResultSink<? super R>> resultSinks = new CopyOnWriteArrayList<ResultSink<? super R>>();
    private final List<FailureHandler> failureHandlers = new CopyOnWriteArrayList<FailureHandler>();
    private final List<ExecutableListener> listeners = new CopyOnWriteArrayList<ExecutableListener>();
    private State state = State.WAITING;

    /**
     * Computes the result.
     *
     * @return the result to hand to the sinks
     * @throws Exception when the result cannot be computed
     */
    protected abstract R execute() throws Exception;

    /**
     * Runs the execution, unless it has run or was cancelled already.
     */
    @Override
    public void run() {
        if (!changeState(State.WAITING, State.RUNNING)) {
            return;
        }
        R result;
        try {
            result = execute();
        } catch (Exception e) {
            fail(State.EXECUTION_FAILED, e);
            return;
        }
        if (isCancelled()) {
            return;
        }
        try {
            deliver(result);
        } catch (RuntimeException e) {
            fail(State.PROCESS_FAILED, e);
            return;
        }
        changeState(State.RUNNING, State.COMPLETED);
    }

    /**
     * Hands a result to every result sink.
     *
     * @param result the result
     */
    protected void deliver(R result) {
        for (ResultSink<? super R> sink : resultSinks) {
            sink.onResult(result);
        }
    }

    /**
     * Cancels the execution: one that waits will not run, a running one hands on no result.
     */
    public void cancel() {
        State previous;
        synchronized (this) {
            previous = state;
            if (previous.done) {
                return;
            }
            state = State.CANCELLED;
        }
        fireStateChanged(State.CANCELLED);
    }

    /**
     * @return whether the execution reached a final state (completed, failed or cancelled)
     */
    public synchronized boolean isDone() {
        return state.done;
    }

    private synchronized boolean isCancelled() {
        return state == State.CANCELLED;
    }

    public void addResultSink(ResultSink<? super R> sink) {
        resultSinks.add(sink);
    }

    /**
     * Replaces the result sinks by the given one.
     */
    public void setResultSink(ResultSink<? super R> sink) {
        resultSinks.clear();
        resultSinks.add(sink);
    }

    public void addFailureHandler(FailureHandler handler) {
        failureHandlers.add(handler);
    }

    /**
     * Replaces the failure handlers by the given one.
     */
    public void setFailureHandler(FailureHandler handler) {
        failureHandlers.clear();
        failureHandlers.add(handler);
    }

    public void addListener(ExecutableListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExecutableListener listener) {
        listeners.remove(listener);
    }

    private void fail(State failedState, Exception cause) {
        if (!changeState(State.RUNNING, failedState)) {
            return;
        }
        if (failureHandlers.isEmpty()) {
            LOG.error("Execution failed: " + this, cause);
        }
        for (FailureHandler handler : failureHandlers) {
            handler.handleFailure(this, cause);
        }
    }

    private boolean changeState(State expected, State next) {
        synchronized (this) {
            if (state != expected) {
                return false;
            }
            state = next;
        }
        fireStateChanged(next);
        return true;
    }

    private void fireStateChanged(State newState) {
        for (ExecutableListener listener : listeners) {
            listener.onStateChanged(this, newState);
        }
    }
}
