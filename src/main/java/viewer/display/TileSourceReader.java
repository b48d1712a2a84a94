package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

/**
 * Reads the tiles of a slide file; it is opened before reading and closed afterwards.
 */
public interface TileSourceReader {

    void open() throws MScopeException, IOException;

    boolean isOpen();

    void close() throws IOException;

    /**
     * @return the tile of the given index
     */
    Tile getTile(TileIndex index) throws LevelIndexException, MScopeException, IOException, TileIndexException;
}
