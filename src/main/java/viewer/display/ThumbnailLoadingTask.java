package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;

class ThumbnailLoadingTask extends SimpleExhaustiveBatch<MediaIdentifier>
{
    private final ResultSink<ImageResult<MediaIdentifier>> loader;
    private final FailureHandler failureHandler;

    ThumbnailLoadingTask(int size, ThumbnailCacheStore target, ObservableValue<MediaSetHolder> mediaSet,
                         ResultCache<Source<MediaIdentifier>, RawResponse<MediaIdentifier>> cache,
                         FailureHandler failureHandler,
                         ActionExecutor primaryPolicy, ActionExecutor secondaryPolicy)
    {
        super(new ThumbnailUrlFactory(size, mediaSet), cache,
                primaryPolicy, secondaryPolicy);
        this.failureHandler = failureHandler;
        loader = new ThumbnailLoadHandler(target, size);
    }

    public void loadAll(Iterable<MediaIdentifier> targetItems)
    {
        submitAll(targetItems, loader, failureHandler);
    }
}
