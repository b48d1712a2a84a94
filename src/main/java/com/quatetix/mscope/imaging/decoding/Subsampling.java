package com.quatetix.mscope.imaging.decoding;

/**
 * How an image is read scaled down: the subsampling factor and the size of the image read with it.
 */
public class Subsampling {

    private final int width;
    private final int height;
    private final int factor;

    public Subsampling(int width, int height, int factor) {
        this.width = width;
        this.height = height;
        this.factor = factor;
    }

    /** Width of the subsampled image. */
    public int getWidth() {
        return width;
    }

    /** Height of the subsampled image. */
    public int getHeight() {
        return height;
    }

    /** Every how many pixels one is read, in both directions. */
    public int getFactor() {
        return factor;
    }

    @Override
    public String toString() {
        return width + "x" + height + " (1/" + factor + ")";
    }
}
