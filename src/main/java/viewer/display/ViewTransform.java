package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Maps points of the screen (the painted target) to pixels of the displayed layer, for an image painted with a
 * rotation. Immutable.
 */
public final class ViewTransform {

    /** Screen and layer coincide, no rotation. */
    public static final ViewTransform IDENTITY = new ViewTransform(new AffineTransform(), 0d);

    /** The same object as {@link #IDENTITY}. */
    public static final ViewTransform DEFAULT = IDENTITY;

    /** The rotation (clockwise, in radians) with which the layer is painted. */
    public final double rotation;

    private final AffineTransform screenToLayer;

    /**
     * @param screenToLayer maps screen points to layer pixels (copied)
     * @param rotation the rotation, in radians, with which the layer is painted
     */
    public ViewTransform(AffineTransform screenToLayer, double rotation) {
        this.screenToLayer = new AffineTransform(screenToLayer);
        this.rotation = rotation;
    }

    /**
     * @return the layer pixel under the given screen point
     */
    public MediaOrigin transform(Point screenPoint) {
        return transformPoint(screenPoint.getX(), screenPoint.getY());
    }

    /**
     * @return the layer pixel under the given screen point
     */
    public MediaOrigin transform(MediaOrigin screenPoint) {
        return transformPoint(screenPoint.getX(), screenPoint.getY());
    }

    /**
     * @return the layer pixel under the screen point (x, y), rounded to whole pixels
     */
    public MediaOrigin transformPoint(double x, double y) {
        Point2D p = screenToLayer.transform(new Point2D.Double(x, y), null);
        return new MediaOrigin((int) Math.round(p.getX()), (int) Math.round(p.getY()));
    }

    /**
     * @return the location, relative to a layer of the given size, under the screen point (x, y)
     */
    public RelativeLocation locate(int x, int y, ImageSize layerSize) {
        Point2D p = screenToLayer.transform(new Point2D.Double(x, y), null);
        return new RelativeLocation(p.getX() / layerSize.getWidth(), p.getY() / layerSize.getHeight());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ViewTransform)) {
            return false;
        }
        ViewTransform that = (ViewTransform) o;
        return Double.compare(rotation, that.rotation) == 0 && screenToLayer.equals(that.screenToLayer);
    }

    @Override
    public int hashCode() {
        return 31 * screenToLayer.hashCode() + Double.valueOf(rotation).hashCode();
    }

    @Override
    public String toString() {
        return "ViewTransform {" + screenToLayer + ", rotation: " + Math.toDegrees(rotation) + " deg}";
    }
}
