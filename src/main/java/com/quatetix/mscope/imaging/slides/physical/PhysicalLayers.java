package com.quatetix.mscope.imaging.slides.physical;

import java.util.Iterator;

/**
 * Rules about the layers of an image of a physical slide.
 */
public class PhysicalLayers {

    private PhysicalLayers() {
    }

    /**
     * Whether the image already holds a layer like the given one: one of the same resolution (microns per pixel)
     * over the same z-levels. A reader that makes one layer per z-level adds each distinct layer once.
     */
    public static boolean contains(ImageInfo image, LayerInfo layer) {
        for (LayerInfo existing : image.getLayers()) {
            if (Double.compare(existing.getMicronsPerPixel(), layer.getMicronsPerPixel()) == 0
                    && sameZLevels(existing.getZLevels(), layer.getZLevels())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameZLevels(Iterable<Integer> a, Iterable<Integer> b) {
        Iterator<Integer> ia = a.iterator();
        Iterator<Integer> ib = b.iterator();
        while (ia.hasNext() && ib.hasNext()) {
            if (!ia.next().equals(ib.next())) {
                return false;
            }
        }
        return !ia.hasNext() && !ib.hasNext();
    }
}
