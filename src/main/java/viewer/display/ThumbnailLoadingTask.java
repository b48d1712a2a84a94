/*
 * Loads thumbnails for a batch of media identifiers. Keys of local files get thumbnails made on a
 * background thread, and the rest are submitted as remote requests through the inherited batch
 * machinery, using sized thumbnail URLs. Results from both paths reach the same load handler,
 * which writes into the target cache.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;

class ThumbnailLoadingTask extends SimpleExhaustiveBatch<MediaIdentifier>
{
    private final ResultSink<ImageResult<MediaIdentifier>> loader;
    private final FailureHandler failureHandler;
    private final ObservableValue<MediaSetHolder> mediaSet;

    ThumbnailLoadingTask(int size, ThumbnailCacheStore target, ObservableValue<MediaSetHolder> mediaSet,
                         ResultCache<Source<MediaIdentifier>, RawResponse<MediaIdentifier>> cache,
                         FailureHandler failureHandler,
                         ActionExecutor primaryPolicy, ActionExecutor secondaryPolicy)
    {
        // The resolver turns each key into a sized thumbnail URL for the remote path.
        super(new ThumbnailUrlFactory(size, mediaSet), cache,
                primaryPolicy, secondaryPolicy);
        this.failureHandler = failureHandler;
        this.mediaSet = mediaSet;
        loader = new ThumbnailLoadHandler(target, size);
    }

    public void loadAll(Iterable<MediaIdentifier> targetItems)
    {
        // local files (file: URLs) have no thumbnail service: make their thumbnails from the file itself
        final java.util.List<MediaIdentifier> local = new java.util.ArrayList<MediaIdentifier>();
        java.util.List<MediaIdentifier> remote = new java.util.ArrayList<MediaIdentifier>();
        // Keys whose entry has no URL, or a protocol other than file, go to the remote list.
        for (MediaIdentifier key : targetItems)
        {
            java.net.URL url = mediaSet.getValue().getEntry(key).getUrl();
            (url != null && "file".equals(url.getProtocol()) ? local : remote).add(key);
        }
        if (!local.isEmpty())
        {
            // Each call that has local keys starts a new thread, which works through its keys one
            // at a time.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (final MediaIdentifier key : local)
                    {
                        try
                        {
                            // The entry is looked up again in the media set's current value when
                            // the thread reaches the key.
                            java.io.File file = new java.io.File(mediaSet.getValue().getEntry(key).getUrl().toURI());
                            final java.awt.image.BufferedImage image = new ThumbnailProvider().createThumbnail(file);
                            // The handler is called on the Swing event thread, so cache writes for
                            // local files happen there.
                            javax.swing.SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loader.onResult(new DecodedImage<MediaIdentifier>(image, key));
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            // A failure is reported with no executable, and the loop goes on with
                            // the next key.
                            failureHandler.handleFailure(null, e);
                        }
                    }
                }
            }, "local thumbnails").start();
        }
        // Runs right after the thread is started, so remote requests do not wait for the local
        // thumbnails.
        submitAll(remote, loader, failureHandler);
    }
}
