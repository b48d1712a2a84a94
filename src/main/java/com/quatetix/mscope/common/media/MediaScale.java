package com.quatetix.mscope.common.media;

/**
 * Immutable rectangle in pixels of an image: origin (x, y) and size.
 */
public class MediaScale {

    public static final MediaScale EMPTY = new MediaScale(0, 0, 0, 0);

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public MediaScale(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public MediaScale(MediaOrigin origin, ImageSize size) {
        this(origin.getX(), origin.getY(), size.getWidth(), size.getHeight());
    }

    /** The whole of an image of the given size. */
    public MediaScale(ImageSize size) {
        this(0, 0, size.getWidth(), size.getHeight());
    }

    /**
     * The pixel rectangle of relative bounds within an image of the given size.
     */
    public MediaScale(Bounds bounds, ImageSize imageSize) {
        this((int) Math.round(bounds.getX() * imageSize.getWidth()),
                (int) Math.round(bounds.getY() * imageSize.getHeight()),
                (int) Math.round(bounds.getWidth() * imageSize.getWidth()),
                (int) Math.round(bounds.getHeight() * imageSize.getHeight()));
    }

    /**
     * A rectangle of the given size centred on a relative location of an image of the given size.
     */
    public MediaScale(RelativeLocation center, ImageSize size, ImageSize imageSize) {
        this((int) Math.round(center.getX() * imageSize.getWidth() - size.getWidth() / 2.0),
                (int) Math.round(center.getY() * imageSize.getHeight() - size.getHeight() / 2.0),
                size.getWidth(), size.getHeight());
    }

    public static MediaScale of(int x, int y, int width, int height) {
        return new MediaScale(x, y, width, height);
    }

    public static MediaScale of(MediaOrigin origin, ImageSize size) {
        return new MediaScale(origin, size);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The first column after the rectangle. */
    public int getMaxX() {
        return x + width;
    }

    /** The first row after the rectangle. */
    public int getMaxY() {
        return y + height;
    }

    public MediaOrigin getOrigin() {
        return new MediaOrigin(x, y);
    }

    public ImageSize getSize() {
        return new ImageSize(width, height);
    }

    public MediaOrigin getCenter() {
        return new MediaOrigin(x + width / 2, y + height / 2);
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public boolean intersects(MediaScale other) {
        return !isEmpty() && !other.isEmpty()
                && x < other.getMaxX() && other.getX() < getMaxX()
                && y < other.getMaxY() && other.getY() < getMaxY();
    }

    public boolean contains(MediaScale other) {
        return other.getX() >= x && other.getY() >= y
                && other.getMaxX() <= getMaxX() && other.getMaxY() <= getMaxY();
    }

    /** Whether the pixel lies inside this rectangle. */
    public boolean contains(MediaOrigin point) {
        return point.getX() >= x && point.getY() >= y && point.getX() < getMaxX() && point.getY() < getMaxY();
    }

    /**
     * The part of this rectangle inside the other one; EMPTY when they do not meet.
     */
    public MediaScale clip(MediaScale other) {
        int nx = Math.max(x, other.getX());
        int ny = Math.max(y, other.getY());
        int mx = Math.min(getMaxX(), other.getMaxX());
        int my = Math.min(getMaxY(), other.getMaxY());
        if (mx <= nx || my <= ny) {
            return EMPTY;
        }
        return new MediaScale(nx, ny, mx - nx, my - ny);
    }

    /**
     * The part of this rectangle inside an image of the given size.
     */
    public MediaScale clipTo(ImageSize imageSize) {
        return clip(new MediaScale(imageSize));
    }

    public MediaScale translate(MediaOrigin delta) {
        return new MediaScale(x + delta.getX(), y + delta.getY(), width, height);
    }

    /**
     * This rectangle in a space scaled by the factor, grown to whole pixels.
     */
    public MediaScale scaled(double factor) {
        int nx = (int) Math.floor(x * factor);
        int ny = (int) Math.floor(y * factor);
        int mx = (int) Math.ceil(getMaxX() * factor);
        int my = (int) Math.ceil(getMaxY() * factor);
        return new MediaScale(nx, ny, mx - nx, my - ny);
    }

    /**
     * This rectangle grown to the borders of the tile grid of the given tile size.
     */
    public MediaScale alignedTo(ImageSize tileSize) {
        int tw = tileSize.getWidth();
        int th = tileSize.getHeight();
        int nx = Math.floorDiv(x, tw) * tw;
        int ny = Math.floorDiv(y, th) * th;
        int mx = -Math.floorDiv(-getMaxX(), tw) * tw;
        int my = -Math.floorDiv(-getMaxY(), th) * th;
        return new MediaScale(nx, ny, mx - nx, my - ny);
    }

    /**
     * This rectangle grown around its centre by the factor of its size (half on each side),
     * kept inside an image of the given size.
     */
    public MediaScale withFactor(double factor, ImageSize imageSize) {
        int dx = (int) Math.round(width * factor / 2);
        int dy = (int) Math.round(height * factor / 2);
        return new MediaScale(x - dx, y - dy, width + 2 * dx, height + 2 * dy).clipTo(imageSize);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaScale)) {
            return false;
        }
        MediaScale that = (MediaScale) o;
        return x == that.x && y == that.y && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return "MediaScale[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
