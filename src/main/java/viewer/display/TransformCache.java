package viewer.display;

/**
 * The mappings of the extraction overlay for one rotation of the image, kept while the rotation, the centre and
 * the width of the image stay the same: the first maps points of the image to the unrotated frame in which the
 * overlay draws (a rotation by minus the angle about the centre), the second maps them back.
 */
final class TransformCache {

    private final double angle;
    private final double centerX;
    private final double centerY;
    private final int screenRotationOffset;
    private final Pair<AffineMapping, AffineMapping> transform;

    TransformCache(double angle, double centerX, double centerY, int screenRotationOffset) {
        this.angle = angle;
        this.centerX = centerX;
        this.centerY = centerY;
        this.screenRotationOffset = screenRotationOffset;
        this.transform = new Pair<AffineMapping, AffineMapping>(
            AffineMapping.create(0, 0, -angle, centerX, centerY),
            AffineMapping.create(0, 0, angle, centerX, centerY));
    }

    /**
     * @return this cache when the values are the ones it was made for, else a new one for them
     */
    TransformCache update(double newAngle, double newCenterX, double newCenterY, int newOffset) {
        if (Double.compare(angle, newAngle) == 0 && Double.compare(centerX, newCenterX) == 0
            && Double.compare(centerY, newCenterY) == 0 && screenRotationOffset == newOffset) {
            return this;
        }
        return new TransformCache(newAngle, newCenterX, newCenterY, newOffset);
    }

    /**
     * @return the mapping into the overlay's frame, and the mapping back
     */
    Pair<AffineMapping, AffineMapping> getTransform() {
        return transform;
    }
}
