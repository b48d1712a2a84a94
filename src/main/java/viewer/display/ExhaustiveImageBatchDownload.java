/*
 * Single-request image download: it resolves a key, starts an uncached exhaustive download, and
 * routes the decoded image to the caller's callback. Failures go to both the per-call handler and
 * the handler fixed at construction.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;

public class ExhaustiveImageBatchDownload<T, S> extends ImageBatchDownload<T, S> {

    private final ActionExecutor executor;
    private final ActionExecutor callbackExecutor;
    private final FailureHandler failureHandler;
    private final SourceResolver<T> resolver;
    private final ExhaustiveDownloadParser<T, RawResponse<S>> parser;

    public ExhaustiveImageBatchDownload(SourceResolver<T> resolver,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser,
            FailureHandler failureHandler, 
            ActionExecutor executor, ActionExecutor callbackExecutor) 
    {
        this.resolver = resolver;
        this.parser = parser;
        this.failureHandler = failureHandler;
        this.callbackExecutor = callbackExecutor;
        this.executor = executor;
    }

    @Override
    protected void submitWith(T source, ResultSink<ImageResult<S>> listener, FailureHandler failureListener) 
    {
        // Both handlers are passed on. CallbackSubmitter drops either one if it is null or NO_OP,
        // so the per-call handler is optional.
        submitTo(source, new CallbackSubmitter<T, S>(listener, failureListener, failureHandler));
    }

    private void submitTo(T source,  ExecutableSubmitter<T, S> submitter) {
        Source<T> resolved = resolver.resolve(source);
        // Keys that cannot be resolved are dropped without a callback or a failure report.
        if (resolved != null) {
            DownloadSubmitter.submitExhaustive(resolved, submitter, parser, executor, callbackExecutor);
        }
    }

}
