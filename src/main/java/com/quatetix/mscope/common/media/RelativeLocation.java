package com.quatetix.mscope.common.media;

/**
 * Immutable location relative to an image: x and y run from 0 (left/top) to 1 (right/bottom).
 */
public class RelativeLocation {

    public static final RelativeLocation ORIGIN = new RelativeLocation(0, 0);
    public static final RelativeLocation CENTER = new RelativeLocation(0.5, 0.5);
    public static final RelativeLocation TOP_RIGHT = new RelativeLocation(1, 0);
    public static final RelativeLocation BOTTOM_LEFT = new RelativeLocation(0, 1);
    public static final RelativeLocation BOTTOM_RIGHT = new RelativeLocation(1, 1);

    /** No location (e.g. a pointer outside the image); compared by identity. */
    public static final RelativeLocation UNDEFINED = new RelativeLocation(Double.NaN, Double.NaN);

    private final double x;
    private final double y;

    public RelativeLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The relative location of a pixel of an image of the given size.
     */
    public RelativeLocation(MediaOrigin origin, ImageSize imageSize) {
        this(origin.getX() / (double) imageSize.getWidth(), origin.getY() / (double) imageSize.getHeight());
    }

    /**
     * The relative location of the pixel (x, y) of an image of the given size.
     */
    public RelativeLocation(int x, int y, ImageSize imageSize) {
        this(new MediaOrigin(x, y), imageSize);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public RelativeLocation copy() {
        return new RelativeLocation(x, y);
    }

    public RelativeLocation offsetBy(Displacement displacement) {
        return new RelativeLocation(x + displacement.getX(), y + displacement.getY());
    }

    /**
     * This location moved inside the image (each coordinate limited to 0..1).
     */
    public RelativeLocation normalized() {
        return new RelativeLocation(Math.max(0d, Math.min(1d, x)), Math.max(0d, Math.min(1d, y)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelativeLocation)) {
            return false;
        }
        RelativeLocation that = (RelativeLocation) o;
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
