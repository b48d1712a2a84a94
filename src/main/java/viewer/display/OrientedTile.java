/*
 * Produces the bytes for one tile backed by a single frame, shown as is, mirrored or rotated by
 * 180 degrees. When an ICC profile is present, renderImage color-corrects first, then orients and
 * encodes as JPEG. If any step of that path throws, it logs the error and redoes the work from a
 * fresh read without correction. Without a profile, identity tiles return the frame's stored bytes
 * untouched, while the other orientations are decoded, transformed and re-encoded. Flips may also
 * move the mirrored frame by a pixel shift, which leaves a white strip.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.StopWatch;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags.ImageOrientation;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.utils.icc.dcm4che.ICCProfile;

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
 * An orientation tile which will display a picture, all it needs is to know its x,y from original image, the origin
 * x,y of the tile, and which orientation the tile is.
 */
public class OrientedTile implements Tile {

    private static final Logger log = Logger.getLogger(OrientedTile.class);
    private final int index;
    private final DicomFileSource source;
    private final Point origin;
    private final ICC_Profile iccProfile;
    private final ImageOrientation orientation;
    /**
     * Pixels by which the mirrored frame is moved left, or up for the vertical shift. A shift of 0
     * keeps the plain mirror, and the 180-degree rotation ignores both shifts.
     */
    private final int horizontalPixelShift;
    private final int verticalPixelShift;
    private final int tileWidth;
    private final int tileHeight;

    OrientedTile(int index,
                 DicomFileSource tileFileSource,
                 Point origin,
                 ICC_Profile iccProfile,
                 ImageOrientation orientation,
                 int horizontalPixelShift,
                 int verticalPixelShift,
                 int tileWidth,
                 int tileHeight) {
        this.index = index;
        this.source = tileFileSource;
        this.origin = origin;
        this.iccProfile = iccProfile;
        this.orientation = orientation;
        this.horizontalPixelShift = horizontalPixelShift;
        this.verticalPixelShift = verticalPixelShift;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * Get the tile image as byte array.
     *
     * @throws IOException
     */
    @Override
    public byte[] getRawData() throws IOException {
        // The stopwatch path is taken only when trace logging is on. Both paths render the same
        // bytes.
        if (log.isTraceEnabled()) {
            StopWatch sw = new StopWatch();
            sw.start();
            byte[] imageAsBytes = renderImage();
            sw.stop();
            log.trace(sw.formatElapsed("DicomTile.getImageAsBytes [index=" + index + ", file=" + source.getFile().getName() + "]"));
            return imageAsBytes;
        }
        else {
            return renderImage();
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
    public BufferedImage getImage() throws IOException, MScopeException {
        throw new MScopeException("Only valid for uncompressed image ");
    }

    /**
     * Get the tile image as a byte array.
     *
     * @throws IOException
     */
    private byte[] renderImage() throws IOException {
        int frameNumber = index - 1;
        if (iccProfile != null) {
            log.debug("ICC Profile found, applying correction.");
            // Any exception in this block, whether from reading, correction, flipping or encoding,
            // drops through to the uncorrected path below, which reads the frame a second time.
            try {
                BufferedImage originalImage = source.readImage(index);
                BufferedImage correctedImage = ICCProfile.Option.applyProfile(originalImage, iccProfile);
                // The decoded frame is flushed once the corrected copy exists, and each
                // intermediate image below is flushed as soon as it has been replaced.
                originalImage.flush();
                // Apply orientation after color correction
                switch (orientation) {
                    case HORIZONTAL_FLIP: {
                        BufferedImage flipped = flipHorizontal(correctedImage, horizontalPixelShift);
                        correctedImage.flush();
                        correctedImage = flipped;
                        break;
                    }
                    case VERTICAL_FLIP: {
                        BufferedImage flipped = flipVertical(correctedImage, verticalPixelShift);
                        correctedImage.flush();
                        correctedImage = flipped;
                        break;
                    }
                    case ROTATION_180: {
                        // A 180-degree rotation is done as a horizontal mirror followed by a
                        // vertical one, with no shift on either.
                        BufferedImage horizontalFlipped = flipHorizontal(correctedImage, 0);
                        correctedImage.flush();
                        BufferedImage flipped = flipVertical(horizontalFlipped, 0);
                        horizontalFlipped.flush();
                        correctedImage = flipped;
                        break;
                    }
                    default:
                        break;
                }
                ByteArrayOutputStream correctedBaos = new ByteArrayOutputStream();
                // With a profile, even an identity tile is decoded and re-encoded as JPEG, because
                // the correction works on pixels.
                ImageIO.write(correctedImage, "jpeg", correctedBaos);
                correctedImage.flush();
                return correctedBaos.toByteArray();
            } catch (Exception e) {
                log.warn("Unable to apply ICC Profile for tile index (" + index + ") in file: " +
                         source.getFile().getAbsolutePath(), e);
                // Continue on without color correction
            }
        }

        switch (orientation) {
            case HORIZONTAL_FLIP: {
                BufferedImage originalImage = source.readImage(index);
                BufferedImage flippedImage = flipHorizontal(originalImage, horizontalPixelShift);
                originalImage.flush();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(flippedImage, "jpeg", baos);
                flippedImage.flush();
                return baos.toByteArray();
            }
            case VERTICAL_FLIP: {
                BufferedImage originalImage = source.readImage(index);
                BufferedImage flippedImage = flipVertical(originalImage, verticalPixelShift);
                originalImage.flush();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(flippedImage, "jpeg", baos);
                flippedImage.flush();
                return baos.toByteArray();
            }
            case ROTATION_180: {
                BufferedImage originalImage = source.readImage(index);
                BufferedImage horizontalFlipped = flipHorizontal(originalImage, 0);
                originalImage.flush();
                BufferedImage flippedImage = flipVertical(horizontalFlipped, 0);
                horizontalFlipped.flush();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(flippedImage, "jpeg", baos);
                flippedImage.flush();
                return baos.toByteArray();
            }
            default:
                // An identity tile without a profile skips decoding and returns the frame's
                // compressed bytes straight from the file.
                return source.readBytes(index);
        }
    }

    private static BufferedImage flipHorizontal(BufferedImage originalImage, int horizontalPixelShift) {
        BufferedImage flippedFullSize = TileImages.mirrorHorizontal(originalImage);
        // With zero shift, the full mirrored frame is returned at its original size.
        if (horizontalPixelShift == 0) {
            return flippedFullSize;
        }
        int outWidth  = flippedFullSize.getWidth();
        int outHeight = flippedFullSize.getHeight();
        // The output keeps the frame's size, so shifting crops one side and leaves the other side
        // white.
        BufferedImage out = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, outWidth, outHeight);
        // Example: with width 256 and shift 24, mirrored columns 24..255 move to x 0..231, and x
        // 232..255 stay white.
        g.drawImage(flippedFullSize, -horizontalPixelShift, 0, null);
        g.dispose();
        return out;
    }

    private static BufferedImage flipVertical(BufferedImage originalImage, int verticalPixelShift) {
        BufferedImage flippedFullSize = TileImages.mirrorVertical(originalImage);
        if (verticalPixelShift == 0) {
            return flippedFullSize;
        }
        int outWidth  = flippedFullSize.getWidth();
        int outHeight = flippedFullSize.getHeight();
        BufferedImage out = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, outWidth, outHeight);
        // Moving the frame up by the shift leaves a white band of that height along the bottom.
        g.drawImage(flippedFullSize, 0, -verticalPixelShift, null);
        g.dispose();
        return out;
    }

    /**
     * This tile's top-left pixel in the 1-based pixel grid of the layer.
     */
    @Override
    public Point getOffset() {
        return origin;
    }

    @Override
    public byte[] getEncodedData() throws IOException {
        // Encoded and raw data are the same bytes, rendered again on every call.
        return getRawData();
    }
}
