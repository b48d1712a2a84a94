package com.quatetix.mscope.common.media;

/**
 * A move between two relative locations, in image-relative units.
 */
public class Displacement {

    private final double x;
    private final double y;

    /**
     * The displacement leading from one location to the other.
     */
    public Displacement(RelativeLocation from, RelativeLocation to) {
        this.x = to.getX() - from.getX();
        this.y = to.getY() - from.getY();
    }

    /**
     * A pixel offset taken relative to an image of the given size.
     */
    public Displacement(ImageSize offset, ImageSize imageSize) {
        this.x = offset.getWidth() / (double) imageSize.getWidth();
        this.y = offset.getHeight() / (double) imageSize.getHeight();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
