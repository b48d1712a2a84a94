/*
 * Builds one on-screen tile for a horizontally flipped layer whose tile grid overhangs the image
 * width. composeImage mirrors and color-corrects the primary frame and draws it shifted left by
 * the overhang. It then does the same for the neighbouring source frame in the right-hand strip
 * and encodes the result as JPEG. Every frame read goes through a shared DicomFileSource, whose
 * synchronized reads serialise concurrent tiles on the same file.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.StopWatch;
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
 * Composes a horizontally flipped tile
 */
class HorizontalFlipComposedTile implements Tile {

    private static final Logger log = Logger.getLogger(HorizontalFlipComposedTile.class);
    private final int index;
    private final DicomFileSource source;
    private final int oppositeIndex;
    private final DicomFileSource oppositeSource;
    private final int tileWidth;
    private final int tileHeight;
    /**
     * The overhang in pixels. It is both how far the primary is moved left and the width of the
     * right-hand strip that the neighbour fills.
     */
    private final int shift;
    private final Point anchor;
    private final ICC_Profile iccProfile;

    HorizontalFlipComposedTile(int index,
                               DicomFileSource mapping,
                               int oppositeIndex,
                               DicomFileSource oppositeMapping,
                               int tileWidth,
                               int tileHeight,
                               int shift,
                               Point anchor,
                               ICC_Profile iccProfile) {
        this.index = index;
        this.source = mapping;
        this.oppositeIndex = oppositeIndex;
        this.oppositeSource = oppositeMapping;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.shift = shift;
        this.anchor = anchor;
        this.iccProfile = iccProfile;
    }

    @Override
    public byte[] getRawData() throws IOException {
        // The stopwatch runs only when trace logging is on, and both branches return the same
        // composed bytes.
        if (log.isTraceEnabled()) {
            StopWatch sw = new StopWatch();
            sw.start();
            byte[] imageAsBytes = composeImage();
            sw.stop();
            log.trace(sw.formatElapsed("DicomComposedHFlipTile.getImageAsBytes " +
                                       "[primaryIndex=" + index + ", file=" + source.getFile().getName() + "]"));
            return imageAsBytes;
        }
        else {
            return composeImage();
        }
    }

    @Override
    public boolean isEncoded() {
        return true;
    }

    /**
     * Note: this is currently only supported when compressed is true.
     *
     * @throws MScopeException
     */
    @Override
    public BufferedImage getImage() throws MScopeException {
        throw new MScopeException("Only valid for uncompressed image");
    }

    private byte[] composeImage() throws IOException {
        // Need to create a new image, and mutate the rotation
        BufferedImage primaryImage = TileImages.applyIccProfile(
                TileImages.mirrorHorizontal(source.readImage(index)), iccProfile, source.getFile().getAbsolutePath());

        // The canvas is exactly one tile in size and filled white first, so any area that no frame
        // covers stays white, such as the right strip of the last on-screen column.
        BufferedImage baseImage = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = baseImage.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, tileWidth, tileHeight);
        // Example: with tile width 256 and shift 24, mirrored columns 24..255 land at x 0..231,
        // and columns 0..23, which lie past the image edge, fall off the canvas.
        g.drawImage(primaryImage, -shift, 0, null);
        primaryImage.flush();

        // A missing neighbour arrives as a null source with index -1, and the strip is then left
        // white.
        if (oppositeSource != null && oppositeIndex != (-1)) {
            BufferedImage secondaryImage = TileImages.applyIccProfile(
                    TileImages.mirrorHorizontal(oppositeSource.readImage(oppositeIndex)), iccProfile,
                    oppositeSource.getFile().getAbsolutePath());
            // In the same example, the neighbour's mirrored columns 0..23 fill x 232..255, and the
            // rest of it is drawn off the canvas.
            g.drawImage(secondaryImage, tileWidth - shift, 0, null);
            secondaryImage.flush();
        }

        g.dispose();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The output is always freshly encoded JPEG, in line with isEncoded returning true.
        ImageIO.write(baseImage, "jpeg", baos);
        baseImage.flush();
        return baos.toByteArray();
    }

    /**
     * Upper-left pixel of this tile in the 1-based pixel grid of the layer.
     */
    @Override
    public Point getOffset() {
        return anchor;
    }

    @Override
    public byte[] getEncodedData() throws IOException {
        // Encoded and raw data are the same JPEG bytes, composed again on every call.
        return getRawData();
    }
}
