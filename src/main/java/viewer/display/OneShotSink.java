package viewer.display;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;

/**
 * The sink of a one-shot production (an export): it has the view render only once, when all the tiles of the
 * requested position are in the tile cache.
 */
public class OneShotSink extends StreamingSink
{
    public OneShotSink(TileCache<TileIndex, Tile> cache, ProducerView view)
    {
        super(cache, view);
    }

    @Override
    protected void tilesArrived(int cached, int total)
    {
        if (cached == total)
        {
            super.tilesArrived(cached, total);
        }
    }
}
