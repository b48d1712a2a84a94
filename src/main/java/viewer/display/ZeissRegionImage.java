/*
 * Exposes level 0 of a Zeiss slide as an image covering only the region that holds tiles. Requests
 * use local tile indices starting at 0, which are shifted by the tile index minimum to reach
 * stored tiles. Stored tiles become uncompressed tiles read from their data files, and gaps become
 * the empty tile. Pixel bounds are computed once in the constructor, after the superclass has
 * built the tile index, and tile origins are moved back into that local frame.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

public class ZeissRegionImage extends ZeissLayer {
    private Rectangle bounds;

    public ZeissRegionImage(ZeissSlideReader indexReader) throws MScopeException, IOException {
        super(0, indexReader);
        // Needs tileIndex, so it can only run after the superclass constructor; the image size is
        // then reset to the region size.
        bounds = computeBounds(indexReader, tileIndex);
        setDimensions(bounds.width, bounds.height);
    }

    private int toGlobalX(int x) {
        return x + tileIndex.getMinX();
    }

    private int toGlobalY(int y) {
        return y + tileIndex.getMinY();
    }

    private int toLocalX(int x) {
        return x - bounds.x;
    }

    private int toLocalY(int y) {
        return y - bounds.y;
    }

    @Override
    protected boolean hasTile(int ix, int iy) {
        return tileIndex.hasTile(toGlobalX(ix), toGlobalY(iy));
    }

    @Override
    public BaseTile getBaseTile(TileIndex index) throws TileIndexException {
        // Valid local indices run from 0 to max minus min inclusive on each axis; anything else is
        // rejected before any lookup.
        if (index.getX() < 0 || index.getX() > tileIndex.getMaxX() - tileIndex.getMinX() || index.getY() < 0 || index.getY() > tileIndex.getMaxY() - tileIndex.getMinY()) {
            throw new TileIndexException("Invalid tile index " + index.getX() + "x" + index.getY());
        }

        if (hasTile(index.getX(), index.getY())) {
            return new UncompressedTile(slidedat.getDataFile(tileIndex.getTileId(toGlobalX(index.getX()), toGlobalY(index.getY()))),
                    tileIndex.getTileOffset(toGlobalX(index.getX()), toGlobalY(index.getY())), tileIndex.getTileSize(toGlobalX(index.getX()), toGlobalY(index.getY())),
                    getTileOrigin(index.getX(), index.getY()));
        } else {
            return getEmptyTile();
        }
    }

    /**
     * Example with 2 divisions per side at layer 1: global column 5 gives slide column 2 and
     * sub-tile 1, so a base origin x of 1000 becomes 500, then 500 plus layerWidth, then that
     * minus bounds.x.
     */
    private Point getTileOrigin(int x, int y) {
        Point ret;
        // this is all in the global coordinate system
        int idiv = slidedat.getDivisionsPerSide();
        int ix = (toGlobalX(x) / idiv);
        int iy = (toGlobalY(y) / idiv);
        int ox = (toGlobalX(x) % idiv);
        int oy = (toGlobalY(y) % idiv);
        if (header.getConcatFactor() == 0 && slidedat.hasTile(ix, iy)) {
            ret = new Point(slidedat.getTileOrigin(ix, iy));
            int mult = (int) Math.round(Math.pow(2, layerId.getLayer()));
            ret.x /= mult;
            ret.y /= mult;
            ret.x += ox * layerWidth;
            ret.y += oy * layerHeight;
            // This is in the local coordinate system
            ret.x = toLocalX(ret.x);
            ret.y = toLocalY(ret.y);
        } else {
            // With a nonzero concat factor or no stored position, the origin is a plain grid step
            // of layer size minus scale for each index.
            ret = new Point((int) (x * (layerWidth - getScaleX())), (int) (y * (layerHeight - getScaleY())));
        }
        return ret;
    }

    /**
     * Example: a digitizer width of 1000 and an overlap of 50 give a tile width of 950, so tiles
     * from column 2 to 4 yield x 1900 and width 2850.
     */
    private static Rectangle computeBounds(ZeissSlideReader indexReader, ZeissLayerTileIndex tiles) {
        LayerInfo layer = indexReader.getLayer(0);
        int tileWidth = layer.getDigitizerWidth() - (int) layer.getOverlapX();
        int tileHeight = layer.getDigitizerHeight() - (int) layer.getOverlapY();

        int x = tiles.getMinX() * tileWidth;
        int y = tiles.getMinY() * tileHeight;
        int width = (tiles.getMaxX() - tiles.getMinX() + 1) * tileWidth;
        int height = (tiles.getMaxY() - tiles.getMinY() + 1) * tileHeight;

        return new Rectangle(x, y, width, height);
    }

    @Override
    public Tile getTile(TileIndex index) throws MScopeException, TileIndexException {
        return getBaseTile(index);
    }
}
