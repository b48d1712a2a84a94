package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.PhysicalPoint;
import com.quatetix.mscope.common.media.PhysicalSize;

import java.util.List;

/**
 * Rules shared by the physical slide descriptions: image lookup, image and layer order, reference grid defaults.
 */
public class PhysicalSlides {

    /** The reference grid origin of a slide that gives none. */
    public static final PhysicalPoint DEFAULT_GRID_ORIGIN = new PhysicalPoint(0, 0);

    /** The reference grid size (microns) of a slide that gives none: a standard 75 x 25 mm glass slide. */
    public static final PhysicalSize DEFAULT_GRID_SIZE = new PhysicalSize(75000, 25000);

    private PhysicalSlides() {
    }

    /**
     * The index in the list of the first image of the first type that has one, trying the types in the order given.
     *
     * @return the list index, -1 if no image has any of the types
     */
    public static int indexOfImageType(List<? extends ImageInfo> images, ImageType... types) {
        for (ImageType type : types) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getImageType() == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Images by type (bright field, fluorescence, overview), then by index. */
    public static int compareImages(ImageInfo a, ImageInfo b) {
        int c = a.getImageType().compareTo(b.getImageType());
        return c != 0 ? c : Integer.compare(a.getIndex(), b.getIndex());
    }

    /**
     * Layers by image, then from the finest resolution (the largest scale, {@link LayerInfo#getMicronsPerLayer()})
     * to the coarsest.
     */
    public static int compareLayers(LayerInfo a, LayerInfo b) {
        if (a.getImage() != null && b.getImage() != null) {
            int c = Integer.compare(a.getImage().getIndex(), b.getImage().getIndex());
            if (c != 0) {
                return c;
            }
        }
        int c = Double.compare(b.getMicronsPerLayer(), a.getMicronsPerLayer());
        return c != 0 ? c : Integer.compare(a.getIndex(), b.getIndex());
    }
}
