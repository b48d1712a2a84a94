/*
 * Keeps a thumbnail cache filled for a changing list of media identifiers. At construction, and on
 * every change of the list, it collects the listed keys the cache lacks and hands them to the
 * loading task in one batch. The task's result cache ranks pending work: a request keeps normal
 * priority only while its key is still listed and not yet cached, and a response only while its
 * key is not cached; anything else is marked obsolete. Destroy stops listening to the list.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.FailureHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * <code>Updater</code> that takes care of downloading thumbnails from a source list and putting them into the cache.
 */
class ThumbnailCacheUpdater implements ValueListener<Iterable<MediaIdentifier>>, Destroyable
{
    private final MediaKeySource<MediaIdentifier> mediaItems;
    private final ThumbnailLoadingTask loadingTask;
    private final ThumbnailCacheStore cacheStore;

    ThumbnailCacheUpdater(int size, MediaKeySource<MediaIdentifier> mediaItems,
                          ObservableValue<MediaSetHolder> mediaSet,
                          ThumbnailCacheStore cacheStore,
                          FailureHandler failureHandler,
                          ActionExecutor primaryPolicy, ActionExecutor secondaryPolicy)
    {
        this.mediaItems = mediaItems;
        this.cacheStore = cacheStore;

        ResultCache<Source<MediaIdentifier>, RawResponse<MediaIdentifier>> cache
                = new ResultCache<Source<MediaIdentifier>, RawResponse<MediaIdentifier>>()
        {
            @Override
            public Executable.Priority priorityOf(Source<MediaIdentifier> source)
            {
                MediaIdentifier item = source.getKey();
                // isCached checks the current list, not the cache, so a key that has been removed
                // from the list turns its pending request obsolete.
                boolean valid = isCached(item);

                return priority(item, valid);
            }

            @Override
            public Executable.Priority priorityOfResponse(RawResponse<MediaIdentifier> item)
            {
                // Responses skip the list check by passing valid as true, so only presence in the
                // cache makes them obsolete.
                return priority(item.getKey(), true);
            }

            private Executable.Priority priority(MediaIdentifier key, boolean valid)
            {
                return (!cacheStore.contains(key)) && valid ?
                                                    Executable.Priority.DEFAULT_PRIORITY
                                                    : Executable.Priority.OBSOLETE;
            }
        };
        this.loadingTask = new ThumbnailLoadingTask(size, cacheStore,
                mediaSet, cache,
                failureHandler, primaryPolicy, secondaryPolicy);

        // All fields that loadMissing uses are set before the listener is added and the first load
        // runs.
        mediaItems.addListener(this);
        loadMissing();
    }

    @Override
    public void valueChanged(ObservableValue<Iterable<MediaIdentifier>> observable, Iterable<MediaIdentifier> value)
    {
        loadMissing();
    }

    private void loadMissing()
    {
        List<MediaIdentifier> targetItems = new LinkedList<MediaIdentifier>();
        for (MediaIdentifier key : mediaItems.getValue())
        {
            // Keys already cached, including placeholders stored by the load handler, are not
            // requested again.
            if (!cacheStore.contains(key))
            {
                targetItems.add(key);
            }
        }

        // When every key is already cached, nothing is submitted.
        if (!targetItems.isEmpty())
        {
            loadingTask.loadAll(targetItems);
        }
    }

    @Override
    public void destroy()
    {
        mediaItems.removeListener(this);
    }

    private boolean isCached(MediaIdentifier key)
    {
        return mediaItems.contains(key);
    }
}
