package com.quatetix.mscope.common.media;

/**
 * Immutable rotation of a displayed media, clockwise in radians, with its cosine and sine.
 */
public class MediaSource {

    /** No rotation. */
    public static final MediaSource NONE = new MediaSource(0d);

    public final double radians;
    public final double cos;
    public final double sin;

    private MediaSource(double radians) {
        this.radians = radians;
        this.cos = Math.cos(radians);
        this.sin = Math.sin(radians);
    }

    /**
     * The rotation of the given radians, brought into [0, 2 pi); NONE for a full turn.
     */
    public static MediaSource fromRadians(double radians) {
        double r = radians % (2 * Math.PI);
        if (r < 0) {
            r += 2 * Math.PI;
        }
        return r == 0d ? NONE : new MediaSource(r);
    }

    /**
     * The rotation of the given degrees.
     */
    public static MediaSource fromAngle(double degrees) {
        return fromRadians(Math.toRadians(degrees));
    }

    /**
     * The rotation as shown to the user: whole degrees with a degree sign.
     */
    public String getName() {
        return Math.round(Math.toDegrees(radians)) + "\u00b0";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof MediaSource && Double.compare(radians, ((MediaSource) o).radians) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(radians);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return Math.toDegrees(radians) + " deg";
    }
}
