package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A rotation about an anchor point followed by a translation, mapping points between the frame of a rotated
 * shape or layer and the frame of the view. Angles are in radians, clockwise on screen (y pointing down).
 */
public final class AffineMapping {

    private final AffineTransform transform;

    private AffineMapping(AffineTransform transform) {
        this.transform = transform;
    }

    /**
     * @return the rotation by the angle about the origin
     */
    public static AffineMapping rotation(double radians) {
        return new AffineMapping(AffineTransform.getRotateInstance(radians));
    }

    /**
     * @param tx the translation along x, applied after the rotation
     * @param ty the translation along y, applied after the rotation
     * @param theta the angle of the rotation
     * @param anchorX the x of the point rotated about
     * @param anchorY the y of the point rotated about
     * @return the rotation by theta about the anchor, followed by the translation
     */
    public static AffineMapping create(double tx, double ty, double theta, double anchorX, double anchorY) {
        AffineTransform transform = AffineTransform.getTranslateInstance(tx, ty);
        transform.rotate(theta, anchorX, anchorY);
        return new AffineMapping(transform);
    }

    /**
     * @return the image of the point
     */
    public ViewPoint transform(ViewPoint point) {
        Point2D mapped = transform.transform(new Point2D.Double(point.getX(), point.getY()), null);
        return new ViewPoint(mapped.getX(), mapped.getY());
    }

    /**
     * @return the image of the point, rounded to whole pixels
     */
    public MediaOrigin apply(double x, double y) {
        Point2D mapped = transform.transform(new Point2D.Double(x, y), null);
        return new MediaOrigin((int) Math.round(mapped.getX()), (int) Math.round(mapped.getY()));
    }
}
