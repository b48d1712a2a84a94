/*
 * Attaches one fixed result sink and a set of failure handlers to each executable it is given; the
 * source key passed to submit is not used.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultSink;

public class CallbackSubmitter<T, S> 
    implements ExecutableSubmitter<T, S>
{

    private final ResultSink<ImageResult<S>> listener;
    /**
     * Filled from the constructor's varargs. Entries may be null or FailureHandler.NO_OP, and
     * submit skips those, so callers can pass an optional handler without checking it first.
     */
    private final FailureHandler[] handlers;

    public CallbackSubmitter(ResultSink<ImageResult<S>> listener, FailureHandler... failureListeners) 
    {
        this.listener = listener;
        this.handlers = failureListeners;
    }

    @Override
    public void submit(T source, ProcessExecutable<? extends ImageResult<S>> callback) {
        callback.addResultSink(listener);
        for (FailureHandler failureListener : handlers) {
            if (failureListener != null && failureListener != FailureHandler.NO_OP) {
                callback.addFailureHandler(failureListener);
            }
        }
    }

}
