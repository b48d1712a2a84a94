package viewer.display;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The sink of a streamed production: while the tiles of the requested position arrive in the tile cache, it has the
 * view render again, so that the image fills in as they come; once all of them are there the rendering counts as
 * complete. It looks into the cache every 100 ms while tiles are missing. Its value, the production state, stays
 * {@link SlideSetSnapshot#EMPTY}.
 */
public class StreamingSink extends ConstantValue<SlideSetSnapshot> implements ImageSink
{
    private static final Logger LOG = Logger.getLogger(StreamingSink.class);

    private static final long POLL_MILLIS = 100L;

    /** Looks into the caches of all sinks. */
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(
        new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable task)
            {
                Thread thread = new Thread(task, "tile-sink");
                thread.setDaemon(true);
                return thread;
            }
        });

    private final TileCache<TileIndex, Tile> cache;
    private final ProducerView view;

    private TilePosition state = TilePosition.EMPTY;
    private int cachedCount = -1;
    private int totalCount;
    private ScheduledFuture<?> poll;
    private boolean destroyed;

    public StreamingSink(TileCache<TileIndex, Tile> cache, ProducerView view)
    {
        super(SlideSetSnapshot.EMPTY);
        this.cache = cache;
        this.view = view;
    }

    @Override
    public synchronized void update(TilePosition newState)
    {
        if (destroyed || newState.equals(state))
        {
            return;
        }
        state = newState;
        cachedCount = -1;
        if (state == TilePosition.EMPTY)
        {
            stopPolling();
            return;
        }
        check();
        if (poll == null && cachedCount != totalCount)
        {
            poll = POLLER.scheduleWithFixedDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        check();
                    }
                    catch (RuntimeException e)
                    {
                        LOG.warn("Could not follow the tiles of " + state, e);
                        stopPolling();
                    }
                }
            }, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Counts the tiles of the position in the cache; tells {@link #tilesArrived} when more are there, and stops
     * looking once all are.
     */
    private synchronized void check()
    {
        if (destroyed || state == TilePosition.EMPTY)
        {
            return;
        }
        int total = 0;
        int cached = 0;
        for (TileSet tiles : state.getTileSet().getTileSets())
        {
            for (TileIndex index : tiles.allTiles())
            {
                total++;
                if (cache.contains(index))
                {
                    cached++;
                }
            }
        }
        totalCount = total;
        if (cached != cachedCount)
        {
            cachedCount = cached;
            tilesArrived(cached, total);
        }
        if (cached == total)
        {
            stopPolling();
        }
    }

    /**
     * More tiles of the position are in the cache: the view renders what is there, completely once all are.
     *
     * @param cached the tiles of the position in the cache
     * @param total  the tiles of the position
     */
    protected void tilesArrived(int cached, int total)
    {
        view.repaint(cached == total);
    }

    private synchronized void stopPolling()
    {
        if (poll != null)
        {
            poll.cancel(false);
            poll = null;
        }
    }

    @Override
    public void destroy()
    {
        synchronized (this)
        {
            destroyed = true;
            state = TilePosition.EMPTY;
            stopPolling();
        }
        super.destroy();
    }
}
