/*
 * Front end for single image requests: it adapts the caller's image callback to a result sink and
 * leaves resolving and starting the download to submitWith.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;

abstract class ImageBatchDownload<T, S> {

    public void submit(T source, ResultCallback<S> callback) {
        // Without a handler, NO_OP is passed, and CallbackSubmitter leaves it unattached.
        submit(source, callback, FailureHandler.NO_OP);
    }

    public void submit(T source, ResultCallback<S> callback,
            FailureHandler failureHandler) {
        submitWith(source, new ImageCallbackAdapter<S>(callback),
                failureHandler);
    }

    protected abstract void submitWith(T source,
            ResultSink<ImageResult<S>> listener, FailureHandler failureHandler);

}
