/*
 * Immutable value holder for an image position. The constructor stores six values and each getter
 * returns one of them unchanged. equals and hashCode both cover all six, so instances can be
 * compared for change or used as map keys.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;

public class DefaultImagePosition implements ImagePosition {

    private final double magnificationIndex;
    private final RelativeLocation center;
    private final Bounds canvasArea;
    private final ImageSize viewport;
    private final int zLevel;
    private final double rotation;

    public DefaultImagePosition(double magnificationIndex, RelativeLocation center,
                                Bounds canvasArea, ImageSize viewport,
                                int zLevel, double rotation) {
        this.magnificationIndex = magnificationIndex;
        this.center = center;
        this.canvasArea = canvasArea;
        this.viewport = viewport;
        this.zLevel = zLevel;
        this.rotation = rotation;
    }

    @Override
    public double getRelativeMagnification() {
        return magnificationIndex;
    }

    @Override
    public RelativeLocation getCenter() {
        return center;
    }

    @Override
    public Bounds getCanvasArea() {
        return canvasArea;
    }

    @Override
    public ImageSize getViewport() {
        return viewport;
    }

    @Override
    public int getZLevel() {
        return zLevel;
    }

    @Override
    public double getRotation() {
        return rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultImagePosition that = (DefaultImagePosition) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the ==
        // operator.
        if (Double.compare(that.magnificationIndex, magnificationIndex) != 0) return false;
        if (Double.compare(that.rotation, rotation) != 0) return false;
        if (zLevel != that.zLevel) return false;
        // Object fields may be null, and two nulls count as equal.
        if (canvasArea != null ? !canvasArea.equals(that.canvasArea) : that.canvasArea != null)
            return false;
        if (center != null ? !center.equals(that.center) : that.center != null) return false;
        if (viewport != null ? !viewport.equals(that.viewport) : that.viewport != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Both +0.0 and -0.0 compare == to +0.0d and hash to 0. This stays consistent with equals,
        // since unequal objects may share a hash. Other values fold their high and low 32 bits
        // with XOR: for example 1.0 has bits 0x3FF0000000000000, and the low int of the result is
        // 0x3FF00000.
        temp = magnificationIndex != +0.0d ? Double.doubleToLongBits(magnificationIndex) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        // Each further field is mixed in with the multiply-by-31 step, so swapping values between
        // fields changes the result.
        result = 31 * result + (center != null ? center.hashCode() : 0);
        result = 31 * result + (canvasArea != null ? canvasArea.hashCode() : 0);
        result = 31 * result + (viewport != null ? viewport.hashCode() : 0);
        result = 31 * result + zLevel;
        temp = rotation != +0.0d ? Double.doubleToLongBits(rotation) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ImagePositionImpl {" +
                "relativeMagnificationIndex: " + magnificationIndex +
                ", center: " + center +
                ", canvasArea: " + canvasArea +
                ", viewport: " + viewport +
                ", zLevel: " + zLevel +
                ", rotation: " + rotation +
                '}';
    }
}
