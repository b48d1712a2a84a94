package com.quatetix.mscope.imaging.slides.physical;

/**
 * How the virtual slide of a physical slide is built.
 */
public class PhysicalSlideMode {

    private PhysicalSlideMode() {
    }

    /**
     * Whether the slide needs the multi-image build even with a single image: the single-image build shows every
     * layer at z-level 0, so a slide with focal planes (a layer over more than one z-level) needs the other.
     */
    public static boolean requiresMultiImageBuild(SlideInfo slide) {
        for (ImageInfo image : slide.getImages()) {
            for (LayerInfo layer : image.getLayers()) {
                if (layer.hasMultipleZLevels()) {
                    return true;
                }
            }
        }
        return false;
    }
}
