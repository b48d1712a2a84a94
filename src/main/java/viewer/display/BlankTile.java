/*
 * Stands in for a grid position with no stored frame. It holds no pixels, returns an empty array
 * as its raw and encoded data, and refuses to produce a decoded image.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A null object for a tile that contains no information.
 */
public class BlankTile implements Tile {

    @Override
    public byte[] getRawData() throws IOException {
        return new byte[0];
    }

    @Override
    public boolean isEncoded() {
        return true;
    }

    @Override
    public BufferedImage getImage() throws IOException, MScopeException {
        throw new MScopeException("Only valid for uncompressed image ");
    }

    @Override
    public Point getOffset() {
        // (-1,-1) lies outside the layer's pixel grid, whose tile origins start at 1.
        return new Point(-1, -1);
    }

    @Override
    public byte[] getEncodedData() throws IOException {
        return getRawData();
    }
}
