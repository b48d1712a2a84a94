package com.quatetix.mscope.common.media;

/**
 * Immutable size in pixels (width x height); also used as a signed pixel offset.
 */
public class ImageSize {

    public static final ImageSize EMPTY = new ImageSize(0, 0);

    /** Marks a size that is not known; compared by identity. */
    public static final ImageSize UNDEFINED = new ImageSize(-1, -1);

    private final int width;
    private final int height;

    public ImageSize() {
        this(0, 0);
    }

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ImageSize(ImageSize size) {
        this(size.getWidth(), size.getHeight());
    }

    /**
     * The pixel size of relative bounds within an image of the given size.
     */
    public ImageSize(Bounds bounds, ImageSize imageSize) {
        this((int) Math.round(bounds.getWidth() * imageSize.getWidth()),
                (int) Math.round(bounds.getHeight() * imageSize.getHeight()));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getPixelCount() {
        return (long) width * height;
    }

    /**
     * @return the length of the size taken as an offset vector (the distance it spans)
     */
    public double length() {
        return Math.hypot(width, height);
    }

    public boolean isZero() {
        return width == 0 && height == 0;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public ImageSize negate() {
        return new ImageSize(-width, -height);
    }

    /**
     * Both sides multiplied by the factor, rounded.
     */
    public ImageSize scale(double factor) {
        return new ImageSize((int) Math.round(width * factor), (int) Math.round(height * factor));
    }

    /**
     * The size the given number of pyramid levels down: each level halves
     * both sides, rounding up.
     */
    public ImageSize scaleDown(int levels) {
        int divisor = 1 << levels;
        return new ImageSize((width + divisor - 1) / divisor, (height + divisor - 1) / divisor);
    }

    /**
     * This size limited to the given one on each side.
     */
    public ImageSize fitTo(ImageSize max) {
        return new ImageSize(Math.min(width, max.getWidth()), Math.min(height, max.getHeight()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSize)) {
            return false;
        }
        ImageSize that = (ImageSize) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
