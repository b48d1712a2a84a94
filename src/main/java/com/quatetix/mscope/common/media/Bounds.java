package com.quatetix.mscope.common.media;

/**
 * Immutable rectangle relative to an image: x, y, width and height in units of the image size (0..1).
 */
public class Bounds {

    /** No area; also the answer when nothing was selected. */
    public static final Bounds EMPTY = new Bounds(0, 0, 0, 0);

    /** The whole image. */
    public static final Bounds DEFAULT = new Bounds(0, 0, 1, 1);

    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public Bounds(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The rectangle spanned by two opposite corners, in either order.
     */
    public Bounds(RelativeLocation corner1, RelativeLocation corner2) {
        this(Math.min(corner1.getX(), corner2.getX()), Math.min(corner1.getY(), corner2.getY()),
                Math.abs(corner2.getX() - corner1.getX()), Math.abs(corner2.getY() - corner1.getY()));
    }

    /**
     * The relative bounds of a pixel rectangle of an image of the given size.
     */
    public Bounds(MediaScale rect, ImageSize imageSize) {
        this(rect.getX() / (double) imageSize.getWidth(), rect.getY() / (double) imageSize.getHeight(),
                rect.getWidth() / (double) imageSize.getWidth(), rect.getHeight() / (double) imageSize.getHeight());
    }

    /**
     * Bounds at a relative location, of a pixel size taken relative to an image of the given size.
     */
    public Bounds(RelativeLocation location, ImageSize size, ImageSize imageSize) {
        this(location.getX(), location.getY(),
                size.getWidth() / (double) imageSize.getWidth(), size.getHeight() / (double) imageSize.getHeight());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getLeft() {
        return x;
    }

    public double getRight() {
        return x + width;
    }

    public double getTop() {
        return y;
    }

    public double getBottom() {
        return y + height;
    }

    /** The top left corner. */
    public RelativeLocation getLocation() {
        return new RelativeLocation(x, y);
    }

    /** The bottom right corner. */
    public RelativeLocation getEnd() {
        return new RelativeLocation(x + width, y + height);
    }

    public RelativeLocation getCenter() {
        return new RelativeLocation(x + width / 2, y + height / 2);
    }

    /** Whether the location lies within these bounds (edges included). */
    public boolean contains(RelativeLocation location) {
        Bounds n = normalized();
        return location.getX() >= n.getLeft() && location.getX() <= n.getRight()
                && location.getY() >= n.getTop() && location.getY() <= n.getBottom();
    }

    public boolean isZero() {
        return x == 0 && y == 0 && width == 0 && height == 0;
    }

    /** Whether these bounds cover exactly the whole image. */
    public boolean isDefault() {
        return DEFAULT.equals(this);
    }

    /**
     * The same area with a non-negative width and height.
     */
    public Bounds normalized() {
        double nx = width < 0 ? x + width : x;
        double ny = height < 0 ? y + height : y;
        return new Bounds(nx, ny, Math.abs(width), Math.abs(height));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bounds)) {
            return false;
        }
        Bounds that = (Bounds) o;
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0
                && Double.compare(width, that.width) == 0 && Double.compare(height, that.height) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(x);
        bits = bits * 31 + Double.doubleToLongBits(y);
        bits = bits * 31 + Double.doubleToLongBits(width);
        bits = bits * 31 + Double.doubleToLongBits(height);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "Bounds[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
