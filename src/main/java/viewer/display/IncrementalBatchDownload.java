/*
 * Batch download that resolves each key and starts an incremental download for it, using the
 * stream parser and response cache given at construction. Unlike the exhaustive batch, the cache
 * is always passed through as it is, whether or not it is null.
 */
package viewer.display;

import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;

public class IncrementalBatchDownload<T, S> extends BatchDownload<T, S> {

    private final ActionExecutor executor;
    private final ActionExecutor callbackExecutor;
    private final SourceResolver<T> resolver;
    private final IncrementalStreamParser<T, RawResponse<S>> parser;
    private final ResultCache<Source<T>, RawResponse<S>> cache;

    public IncrementalBatchDownload(SourceResolver<T> resolver,
            IncrementalStreamParser<T, RawResponse<S>> parser,
            ResultCache<Source<T>, RawResponse<S>> cache,
            ActionExecutor executor, ActionExecutor callbackExecutor) {
        this.resolver = resolver;
        this.parser = parser;
        this.cache = cache;
        this.callbackExecutor = callbackExecutor;
        this.executor = executor;
    }

    @Override
    protected void submitOne(T source, ExecutableSubmitter<T, S> submitter) {
        // Keys with no resolved source start nothing.
        Source<T> resolved = resolver.resolve(source);
        if (resolved != null) {
            DownloadSubmitter.submitIncremental(resolved, submitter, parser,
                    cache, executor, callbackExecutor);
        }
    }

}
