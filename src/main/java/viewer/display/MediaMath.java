package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaSource;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Geometry of displayed media: sizes, points and areas under a rotation.
 */
public final class MediaMath {

    private MediaMath() {
    }

    /**
     * @return the size of the box that holds an image of the given size turned by the given rotation
     */
    public static ImageSize rotatedSize(ImageSize size, MediaSource rotation) {
        if (rotation == null || MediaSource.NONE.equals(rotation)) {
            return size;
        }
        double cos = Math.abs(rotation.cos);
        double sin = Math.abs(rotation.sin);
        double width = size.getWidth();
        double height = size.getHeight();
        return new ImageSize((int) Math.round(width * cos + height * sin),
                (int) Math.round(width * sin + height * cos));
    }

    /**
     * @return the given size scaled (keeping its aspect) so that, turned by the rotation, it just fits into the
     * given bounds
     */
    public static ImageSize scaleToFit(ImageSize size, ImageSize bounds, MediaSource rotation) {
        ImageSize turned = rotatedSize(size, rotation);
        if (turned.getWidth() <= 0 || turned.getHeight() <= 0) {
            return size;
        }
        double factor = Math.min(bounds.getWidth() / (double) turned.getWidth(),
                bounds.getHeight() / (double) turned.getHeight());
        return size.scale(factor);
    }

    /**
     * @return the point moved by the given transform, rounded to whole pixels
     */
    public static MediaOrigin transform(MediaOrigin point, AffineTransform transform) {
        Point2D p = transform.transform(new Point2D.Double(point.getX(), point.getY()), null);
        return new MediaOrigin((int) Math.round(p.getX()), (int) Math.round(p.getY()));
    }

    /**
     * Converts an area given relative to the displayed (turned) frame of an image into the area relative to the
     * image itself: the frame of {@code extent} shows the image of {@code size} turned by the rotation about its
     * center. The result is the box around the turned-back area, clipped to the image.
     *
     * @param bounds area relative to the displayed frame
     * @param extent size of the displayed frame
     * @param size size of the image
     * @param rotation rotation of the image within the frame
     */
    public static Bounds relativeBounds(Bounds bounds, ImageSize extent, ImageSize size, MediaSource rotation) {
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            return Bounds.EMPTY;
        }
        AffineTransform back = new AffineTransform();
        back.translate(size.getWidth() / 2.0, size.getHeight() / 2.0);
        back.rotate(-rotation.radians);
        back.translate(-extent.getWidth() / 2.0, -extent.getHeight() / 2.0);

        double[] corners = {
            bounds.getLeft() * extent.getWidth(), bounds.getTop() * extent.getHeight(),
            bounds.getRight() * extent.getWidth(), bounds.getTop() * extent.getHeight(),
            bounds.getRight() * extent.getWidth(), bounds.getBottom() * extent.getHeight(),
            bounds.getLeft() * extent.getWidth(), bounds.getBottom() * extent.getHeight()
        };
        back.transform(corners, 0, corners, 0, 4);

        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (int i = 0; i < corners.length; i += 2) {
            minX = Math.min(minX, corners[i]);
            maxX = Math.max(maxX, corners[i]);
            minY = Math.min(minY, corners[i + 1]);
            maxY = Math.max(maxY, corners[i + 1]);
        }
        double left = clip(minX / size.getWidth());
        double top = clip(minY / size.getHeight());
        double right = clip(maxX / size.getWidth());
        double bottom = clip(maxY / size.getHeight());
        return new Bounds(left, top, right - left, bottom - top);
    }

    /**
     * The transforms for painting a layer turned by the rotation so that its pixel {@code center} lies in the
     * middle of a target of the given size.
     *
     * @return the map from the target back to the layer, and the transform from layer to target (for painting)
     */
    public static Pair<ViewTransform, AffineTransform> centerTransform(MediaOrigin center, MediaSource rotation,
                                                                     ImageSize targetSize) {
        AffineTransform layerToTarget = new AffineTransform();
        layerToTarget.translate(targetSize.getWidth() / 2.0, targetSize.getHeight() / 2.0);
        layerToTarget.rotate(rotation.radians);
        layerToTarget.translate(-center.getX(), -center.getY());
        try {
            return new Pair<ViewTransform, AffineTransform>(
                    new ViewTransform(layerToTarget.createInverse(), rotation.radians), layerToTarget);
        } catch (NoninvertibleTransformException e) {
            // a translation and a rotation can always be inverted
            throw new IllegalStateException(e);
        }
    }

    private static double clip(double value) {
        return Math.max(0d, Math.min(1d, value));
    }
}
