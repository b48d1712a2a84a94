package com.quatetix.mscope.common.media;

/**
 * Immutable point in pixels of an image (x to the right, y down).
 */
public class MediaOrigin {

    public static final MediaOrigin ORIGIN = new MediaOrigin(0, 0);

    private final int x;
    private final int y;

    /** The point (0,0). */
    public MediaOrigin() {
        this(0, 0);
    }

    public MediaOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The pixel at a relative location of an image of the given size.
     */
    public MediaOrigin(RelativeLocation location, ImageSize imageSize) {
        this((int) Math.round(location.getX() * imageSize.getWidth()),
                (int) Math.round(location.getY() * imageSize.getHeight()));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * This point moved by the given pixel offset.
     */
    public MediaOrigin offset(ImageSize offset) {
        return new MediaOrigin(x + offset.getWidth(), y + offset.getHeight());
    }

    /**
     * This point moved by the other one taken as a vector.
     */
    public MediaOrigin translate(MediaOrigin delta) {
        return new MediaOrigin(x + delta.getX(), y + delta.getY());
    }

    /**
     * The offset from the other point to this one.
     */
    public ImageSize offsetFrom(MediaOrigin other) {
        return new ImageSize(x - other.getX(), y - other.getY());
    }

    public MediaOrigin negate() {
        return new MediaOrigin(-x, -y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaOrigin)) {
            return false;
        }
        MediaOrigin that = (MediaOrigin) o;
        return x == that.x && y == that.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
