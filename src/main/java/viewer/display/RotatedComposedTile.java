package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Composes a tile of a layer rotated by 180 degrees whose size is not a multiple of the tile size: the rotated
 * grid is shifted against the source grid, so one output tile takes parts of up to four rotated source tiles (the
 * primary one, its neighbours to the right and below, and the diagonal one).
 */
class RotatedComposedTile implements Tile {

    private static final Logger log = Logger.getLogger(RotatedComposedTile.class);

    private final int index;
    private final DicomFileSource source;
    private final int horizontalIndex;
    private final DicomFileSource horizontalSource;
    private final int verticalIndex;
    private final DicomFileSource verticalSource;
    private final int diagonalIndex;
    private final DicomFileSource diagonalSource;
    private final int tileWidth;
    private final int tileHeight;
    private final int xShift;
    private final int yShift;
    private final Point anchor;
    private final ICC_Profile iccProfile;

    RotatedComposedTile(int index, DicomFileSource source,
                        int horizontalIndex, DicomFileSource horizontalSource,
                        int verticalIndex, DicomFileSource verticalSource,
                        int diagonalIndex, DicomFileSource diagonalSource,
                        int tileWidth, int tileHeight,
                        int xShift, int yShift, Point anchor, ICC_Profile iccProfile) {
        this.index = index;
        this.source = source;
        this.horizontalIndex = horizontalIndex;
        this.horizontalSource = horizontalSource;
        this.verticalIndex = verticalIndex;
        this.verticalSource = verticalSource;
        this.diagonalIndex = diagonalIndex;
        this.diagonalSource = diagonalSource;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.xShift = xShift;
        this.yShift = yShift;
        this.anchor = anchor;
        this.iccProfile = iccProfile;
    }

    @Override
    public byte[] getRawData() throws IOException {
        if (log.isTraceEnabled()) {
            long start = System.currentTimeMillis();
            byte[] data = composeImage();
            log.trace("RotatedComposedTile.getRawData [primaryIndex=" + index + ", file="
                + source.getFile().getName() + "] took " + (System.currentTimeMillis() - start) + " ms");
            return data;
        }
        return composeImage();
    }

    @Override
    public byte[] getEncodedData() throws IOException {
        return getRawData();
    }

    @Override
    public boolean isEncoded() {
        return true;
    }

    /**
     * Only valid for uncompressed tiles; this tile is JPEG-compressed.
     */
    @Override
    public BufferedImage getImage() throws MScopeException {
        throw new MScopeException("Only valid for uncompressed image");
    }

    private byte[] composeImage() throws IOException {
        BufferedImage baseImage = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = baseImage.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, tileWidth, tileHeight);

        draw(g, source, index, -xShift, -yShift);
        draw(g, horizontalSource, horizontalIndex, tileWidth - xShift, -yShift);
        draw(g, verticalSource, verticalIndex, -xShift, tileHeight - yShift);
        draw(g, diagonalSource, diagonalIndex, tileWidth - xShift, tileHeight - yShift);
        g.dispose();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(baseImage, "jpeg", baos);
        baseImage.flush();
        return baos.toByteArray();
    }

    /** Draws the rotated source tile at the place, if there is such a tile. */
    private void draw(Graphics2D g, DicomFileSource tileSource, int tileIndex, int x, int y) throws IOException {
        if (tileSource == null || tileIndex == -1) {
            return;
        }
        BufferedImage image = TileImages.applyIccProfile(
            TileImages.rotate180(tileSource.readImage(tileIndex)), iccProfile, tileSource.getFile().getAbsolutePath());
        g.drawImage(image, x, y, null);
        image.flush();
    }

    /**
     * Upper-left pixel of this tile in the 1-based pixel grid of the layer.
     */
    @Override
    public Point getOffset() {
        return anchor;
    }
}
