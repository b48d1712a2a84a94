/*
 * Batch download that resolves each key to a source and starts an exhaustive download for it
 * through DownloadSubmitter. Whether the response cache is used is fixed at construction: a null
 * cache selects the uncached path.
 */
package viewer.display;

import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;

public class ExhaustiveBatchDownload<T, S> extends BatchDownload<T, S> {

    protected final ActionExecutor executor;
    protected final ActionExecutor callbackExecutor;
    protected final SourceResolver<T> resolver;
    protected final ExhaustiveDownloadParser<T, RawResponse<S>> parser;
    private final ResultCache<Source<T>, RawResponse<S>> cache;

    public ExhaustiveBatchDownload(SourceResolver<T> resolver,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser,
            ActionExecutor executor, ActionExecutor callbackExecutor) {
        // The short constructor passes a null cache, so submitOne always takes the uncached path.
        this(resolver, parser, null, executor, callbackExecutor);
    }

    public ExhaustiveBatchDownload(SourceResolver<T> resolver,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser,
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
        Source<T> resolved = resolver.resolve(source);
        // Keys the resolver cannot map to a source are skipped. No download starts for them, and
        // no sink or failure handler hears of them.
        if (resolved != null) {
            if (cache != null) {
                DownloadSubmitter.submitExhaustiveCached(resolved, submitter,
                        parser, cache, executor, callbackExecutor);
            } else {
                DownloadSubmitter.submitExhaustive(resolved, submitter, parser,
                        executor, callbackExecutor);
            }
        }
    }

}
