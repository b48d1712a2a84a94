/*
 * Runs a batch of source keys through the subclass's submitOne, one at a time and in iteration
 * order.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;

abstract class BatchDownload<T, S> {

    public void submitAll(Iterable<T> iterable,
            ResultSink<ImageResult<S>> listener, FailureHandler failureListener) {
        // One submitter is shared by every source, so all results reach the same sink and the same
        // failure handler.
        submitEach(iterable, new CallbackSubmitter<T, S>(listener,
                failureListener));
    }

    public void submitEach(Iterable<T> sources,
            ExecutableSubmitter<T, S> submitter) {
        for (T source : sources) {
            submitOne(source, submitter);
        }
    }

    protected abstract void submitOne(T source,
            ExecutableSubmitter<T, S> submitter);

}
