package com.quatetix.mscope.imaging.slides.physical;

/**
 * The natural order of the images and layers of a physical slide read from the media metadata.
 */
public class PhysicalOrder {

    private PhysicalOrder() {
    }

    /** Images in the order of their index. */
    public static int compare(SlideImage a, SlideImage b) {
        return Integer.compare(a.getIndex(), b.getIndex());
    }

    /** Layers by image, then by scale (relative magnification), the smallest first. */
    public static int compare(PhysicalSlide a, PhysicalSlide b) {
        int c = Integer.compare(a.getImage().getIndex(), b.getImage().getIndex());
        if (c != 0) {
            return c;
        }
        c = Double.compare(a.getScale(), b.getScale());
        return c != 0 ? c : Integer.compare(a.getIndex(), b.getIndex());
    }
}
