package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndexException;

/**
 * Makes the tiles of a layer that is not stored, from other data (another layer, the original file).
 */
public interface TileGenerator {

    /** Generates no tile at all. */
    TileGenerator EMPTY = new TileGenerator() {
        @Override
        public Tile getTile(TileCoordinate tileCoord) throws TileIndexException {
            throw new TileIndexException("No tile generator for tile " + tileCoord);
        }

        @Override
        public boolean canGenerate(TileCoordinate tileCoord) {
            return false;
        }

        @Override
        public String toString() {
            return "TileGenerator.EMPTY";
        }
    };

    /**
     * @return the generated tile
     * @throws TileIndexException when the tile cannot be generated
     */
    Tile getTile(TileCoordinate tileCoord) throws MScopeException, TileIndexException;

    boolean canGenerate(TileCoordinate tileCoord);
}
