/*
 * Keeps one open tile source per level, shared through a lazily created singleton built on
 * TimedCache. Entries create their source from LayerTileSourceFactory and open it when the value
 * is acquired. Each touch gives an entry a deadline expirySeconds ahead and starts a background
 * cleaner thread if none is running. The cleaner polls every 500 ms, removes entries whose
 * deadline has passed, and stops itself once the cache is empty.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TileSourceCache extends TimedCache
{
    private static final Logger logger = Logger.getLogger(TileSourceCache.class);

    private static TileSourceCache instance;

    /**
     * Lifetime of an entry after its last touch; 60 seconds becomes a deadline 60000 ms past the
     * current time.
     */
    private int expirySeconds = 60;
    private Thread cleanerThread;
    private CacheCleaner cleaner;

    public static synchronized TileSourceCache getInstance()
    {
        if(instance == null)
        {
            instance = new TileSourceCache();
        }
        return instance;
    }

    private TileSourceCache()
    {
    }

    @Override
    public void destroy()
    {
        if(cleaner != null)
        {
            cleaner.stop();
        }
        super.destroy();
    }

    public CacheReference<TileSourceSpec, LayerTileSource, LayerTileSource, LayerTileSource> createEntry(TileSourceSpec spec)
    {
        return new CacheEntry(spec);
    }

    /**
     * Entries are keyed by the LevelIndex alone, so the spec's scale takes no part in the key.
     */
    protected LevelIndex toSpec(TileSourceSpec viewId)
	{
    	return viewId.getLevelIndex();
	}

    protected boolean isSameSource(LayerTileSource ts1, LayerTileSource ts2)
    {
   		// Reference equality: two values count as the same only if they are the same source
   		// object.
   		return ts2 == ts1;
    }

    @Override
    protected void touch(CacheReference cg)
    {
    	startCleaner();
        ((CacheEntry) cg).setExpiry(System.currentTimeMillis()
                + TimeUnit.MILLISECONDS.convert(expirySeconds, TimeUnit.SECONDS));
    }

    private void startCleaner()
    {
    	// A new cleaner starts only when none exists or the previous one has finished, which
    	// happens after it found the cache empty.
    	if(cleanerThread == null || !cleanerThread.isAlive())
    	{
	        cleaner = new CacheCleaner();
	        cleanerThread = new Thread(cleaner);
	        cleanerThread.start();
    	}
    }

    @Override
    protected boolean isSameValue(Object value1, Object value2)
    {
        return isSameSource((LayerTileSource) value1, (LayerTileSource) value2);
    }

    @Override
    protected Object keyFor(Object spec)
    {
        return toSpec((TileSourceSpec) spec);
    }

    @Override
    public CacheReference newEntry(Object spec)
    {
        return createEntry((TileSourceSpec) spec);
    }

    private class CacheCleaner implements Runnable
    {
        private boolean running = false;

        private void stop()
        {
            running = false;
        }

        @Override
        public void run()
        {
            running = true;
            while (running)
            {
                // Ends the loop when nothing is cached, so no idle thread is left behind; the next
                // touch starts another.
                if(CollectionUtils.size(getEntries()) == 0)
                {
                    running = false;
                    continue;
                }
                for(Iterator it = getEntries().iterator(); it.hasNext();)
                {
                    CacheReference cg = (CacheReference)it.next();
                    CacheEntry entry = (CacheEntry)cg;
                    if(entry.isExpired())
                    {
                        removeEntry(entry);
                    }
                }
                try
                {
                    // Interrupts are ignored; the loop continues until stop() or an empty cache
                    // ends it.
                    Thread.sleep(500);
                }
                catch(InterruptedException e)
                {
                }
            }
        }
    }

    private static class CacheEntry extends CacheItem
    {
        private final TileSource2 source;

        private Long expiry;

        protected CacheEntry(TileSourceSpec spec)
        {
            super(spec);
            // The source is created when the entry is built but is not opened until acquireValue.
            source = LayerTileSourceFactory.create(spec);

        }

        public LayerTileSource open()
        {
            try
            {
                source.open();
            }
            catch (Exception e)
            {
                // A source that fails to open removes its own entry and hands out
                // TileSource2.EMPTY instead.
                logger.error("Could not open MScopeDirLayerTileSource with id: " + TextUtils.describe(source), e);
                TileSourceCache.getInstance().removeEntry(this);
                return TileSource2.EMPTY;
            }
            return source;

        }

        public LayerTileSource release()
        {
            // Clearing the deadline makes isExpired false until touch sets a new one.
            expiry = null;
            return (LayerTileSource) super.releaseValue();
        }

        @Override
        public void destroy()
        {
            IoUtils.closeQuietly(source);
        }

        public void setExpiry(long exp)
        {
            expiry = exp;
        }

        public boolean isExpired()
        {
            // An entry with no deadline never expires; otherwise it expires at or after the
            // deadline millisecond.
            return expiry != null && System.currentTimeMillis() >= expiry;
        }

        @Override
        public Object releaseValue()
        {
            return release();
        }

        @Override
        public Object acquireValue()
        {
            return open();
        }

        @Override
        public Object getModel()
        {
            return source;
        }

    }
}
