/*
 * Exhaustive image batch whose result key has the same type as the request key, reading each body
 * as raw bytes through RawBytesParser.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;

public class ExhaustiveImageBatch<T> 
    extends ExhaustiveImageBatchDownload<T, T> 
{

    public ExhaustiveImageBatch(SourceResolver<T> resolver, FailureHandler failureHandler,
            ActionExecutor executor, ActionExecutor callbackExecutor) {
        super(resolver, new RawBytesParser<T>(), failureHandler, executor, callbackExecutor);
    }
    
}
