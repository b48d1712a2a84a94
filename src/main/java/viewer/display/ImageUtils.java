package viewer.display;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A collection of utility methods for dealing with accelerated buffered images.
 *
 */
public class ImageUtils {
    /**
     * A function that can produce accelerated images.
     */
    public static ImageRenderer factory = new ImageRenderer() {
        // Full images are opaque; thumbnails are translucent so they can carry alpha.
        @Override
        public BufferedImage renderImage(int width, int height) {
            return ImageUtils.createOpaqueImage(width, height);
        }

        @Override
        public BufferedImage renderThumbnail(int width, int height) {
            return ImageUtils.createTranslucentImage(width, height);
        }
    };

    /**
     * Load the image whose URL is given as a stream, or fill the returned buffered image with some color and return
     * it to indicate an unavailable image.
     *
     * @param url    the location to load the data from
     * @param width  the width of the image
     * @param height the height of the image
     * @return a BufferedImage that represents the data being loaded
     */
    public static BufferedImage loadImageOrPlaceholder(final String url, final int width, final int height) {
        // Any exception from opening, reading or closing the stream yields a light-gray
        // placeholder of the requested size. ImageIO.read returns null, not a placeholder, when no
        // reader recognises the data.
        try (InputStream in = ImageLoader.openStream(url)) {
            return ImageIO.read(in);
        } catch (Exception e) {
            return ImageUtils.createFilledImage(width, height, Color.LIGHT_GRAY);
        }
    }

    /**
     * Creates a new accelerated opaque (no alpha) {@link java.awt.image.BufferedImage} of the given dimensions.
     *
     * @param width  the width of the buffered image
     * @param height the height of the buffered image
     * @return an accelerated {@link java.awt.image.BufferedImage}
     */
    public static BufferedImage createOpaqueImage(int width, int height) {
        BufferedImage image;
        // Asking for the screen device throws HeadlessException in headless mode, so a plain
        // TYPE_INT_RGB image is used there.
        if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance()) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        } else {
            final GraphicsConfiguration gc =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            // The compatible image matches the screen's pixel layout, which need not be
            // TYPE_INT_RGB.
            image = gc.createCompatibleImage(width, height);
        }
        return image;
    }

    /**
     * Creates a new accelerated translucent {@link java.awt.image.BufferedImage} of the given dimensions.
     *
     * @param width  the width of the buffered image
     * @param height the height of the buffered image
     * @return an accelerated {@link java.awt.image.BufferedImage}
     */
    public static BufferedImage createTranslucentImage(int width, int height) {
        BufferedImage image;
        // Same headless fallback as createOpaqueImage, with TYPE_INT_ARGB to keep alpha.
        if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance()) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } else {
            final GraphicsConfiguration gc =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            image = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        }
        return image;
    }

    /**
     * Creates an opaque buffered image filled with the given color.
     *
     * @param width        the width of the buffered image
     * @param height       the height of the buffered image
     * @param displayPaint the color with which to fill the buffered image
     * @return a {@link java.awt.image.BufferedImage} filled with the given color
     */
    public static BufferedImage createFilledImage(int width, int height, Color displayPaint) {
        // Always a plain TYPE_INT_RGB image, never screen-compatible. Width and height must be
        // positive or BufferedImage throws IllegalArgumentException.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setPaint(displayPaint);
        g2.fill(new Rectangle2D.Double(0, 0, width, height));
        return image;
    }

    /**
     * Constructs a filename based on several key components that control the appearance of the selected images.
     *
     * @param basename   the base name for the image cache
     * @param position   the overall position of images selected
     * @param selection     the image selection describing the decode parameters for each image
     * @param suffix     the suffix to use for the file extension
     * @return a filename corresponding to the given image focus
     */
    public static String buildFileName(final String basename, final LayerPosition position, final ImageSelection selection,
                                       final String suffix) {
        // The layer supplies magnification, type and size. Its resolution index becomes the -Z
        // field and the rotation becomes the -R field.
        final ImageLayer level = position.getLayout();
        String decodeParams = buildDecodeParams(selection, level);

        return formatFileName(basename, level.getZoom().getMagnification(), level.getLevel().getMagnificationType(),
            level.getSize(), position.getOrigin(), position.getExtent(), position.getLayout().getResolution().getIndex(),
            position.getMode(), decodeParams, suffix);
    }

    public static String formatFileName(final String basename, final double magnification,
                                         final MagnificationType scale, final ImageSize size,
                                         final MediaOrigin anchor,
                                         final ImageSize viewport, final int level,
                                         final MediaSource mode, final String decodeParams, final String suffix) {
        // Digital magnifications are multiplied by 100, so 0.25 becomes 25. "%f" then gives
        // 25.000000, and stripping trailing zeros leaves 25, while 1.5 stays 1.5.
        double displayMagnification =
            magnification * (scale == MagnificationType.DIGITAL ? 100.0 : 1.0);
        // Example: basename slide, magnification 25, size 1000x800, origin 10x20, viewport
        // 640x480, level 2, rotation 90 and suffix PNG give slide-M25<scale
        // suffix>-L1000x800-C10x20-V640x480-Z2-R90.png. Each %d argument must be an integer type.
        return String.format("%s-M%s%s-L%dx%d-C%dx%d-V%dx%d-Z%d-R%d%s.%s",
                             basename,                                              // %s
                             String.format("%f", displayMagnification).replaceFirst("\\.?0+$", ""), // %s
                             scale.getSuffix(),                                            // %s
                             size.getWidth(), size.getHeight(),                                      // %dx%d
                             anchor.getX(), anchor.getY(),                                      // %dx%d
                             viewport.getWidth(), viewport.getHeight(),                                      // %dx%d
                             level, // %d
                             Math.round(Math.toDegrees(mode.radians)), // %d
                             decodeParams, // %s
                             suffix.toLowerCase()); // %s
    }

    // Encodes the per-image decode parameters of the selection into the file name
    private static String buildDecodeParams(ImageSelection selection, ImageLayer level) {
        String params;
        // A null selection or ALL_IMAGE_SELECTION adds nothing, so such names end right after the
        // -R field.
        if (selection != ImageSelection.ALL_IMAGE_SELECTION && selection != null) {
            StringBuilder paramBuilder = new StringBuilder();
            // Entries follow the order of getImages, so the same settings listed in a different
            // order give a different name.
            for (PhysicalImage3 component : selection.getImages(level)) {
                int channel = component.getTile().getImage().getIndex();
                // Weight is shown as a percentage clamped to 0..100: 0.456 gives 46, and 1.3 gives
                // 100.
                int brightness =
                    NumberUtil.clamp((int) Math.round(selection.getWeight(component) * 100), 0, 100);
                paramBuilder.append("-I").append(channel).append("=").append(brightness);
                // Row count appears only when nonzero. A minus sign becomes n, so -3 is written as
                // n3 and no extra '-' enters the name.
                if (selection.getRowCount(component) != 0) {
                    paramBuilder.append("-B").append(channel).append("=").append(
                        Integer.toString(selection.getRowCount(component)).replace('-', 'n'));
                }
                // Scale appears only when nonzero, multiplied by 100 and rounded: 0.5 gives 50.
                if (selection.getScale(component) != 0) {
                    paramBuilder.append("-K").append(channel).append("=").append(
                        (int) Math.round(selection.getScale(component) * 100));
                }
            }
            params = paramBuilder.toString();
        } else {
            params = "";
        }

        return params;
    }
}
