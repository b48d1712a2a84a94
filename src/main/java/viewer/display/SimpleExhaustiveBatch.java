/*
 * Exhaustive batch download whose result key type matches the request key, reading bodies whole
 * with RawBytesParser. The two constructors differ only in whether a response cache is used.
 */
package viewer.display;

public class SimpleExhaustiveBatch<T> extends ExhaustiveBatchDownload<T, T> {

    public SimpleExhaustiveBatch(SourceResolver<T> resolver,
            ActionExecutor executor, ActionExecutor callbackExecutor) {
        super(resolver, new RawBytesParser<T>(), executor, callbackExecutor);
    }

    public SimpleExhaustiveBatch(SourceResolver<T> resolver,
            ResultCache<Source<T>, RawResponse<T>> cache,
            ActionExecutor executor, ActionExecutor callbackExecutor) {
        super(resolver, new RawBytesParser<T>(), cache, executor,
                callbackExecutor);
    }

}
