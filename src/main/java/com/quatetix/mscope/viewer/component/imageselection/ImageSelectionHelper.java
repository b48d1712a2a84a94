package com.quatetix.mscope.viewer.component.imageselection;

import viewer.display.ParameterEditor;

import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;
import com.quatetix.mscope.imaging.util.ImageSelections;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The default image selection of a slide: all images in their order; the fluorescence images shown when the
 * slide has any (its channels are meant to be seen together), else the bright field and overview images (as
 * {@code ImageSelections.getDefault()}: the overview levels show the overview, the others the scanned regions); each
 * shown image fully opaque, with no brightness or contrast change.
 */
public final class ImageSelectionHelper {

    private ImageSelectionHelper() {
    }

    /**
     * Sets the default selection of the slide.
     */
    public static void apply(SlideInfo slide, ParameterEditor<ImageSelectionParameter> editor) {
        List<Integer> order = new ArrayList<Integer>();
        Set<Integer> fluorescence = new TreeSet<Integer>();
        Set<Integer> brightField = new TreeSet<Integer>();
        for (ImageInfo image : slide.getImages()) {
            order.add(image.getIndex());
            if (image.getImageType() == ImageType.HR_FLUORESCENCE) {
                fluorescence.add(image.getIndex());
            } else if (ImageSelections.getDefault().accepts(image)) {
                brightField.add(image.getIndex());
            }
        }
        Set<Integer> active = new TreeSet<Integer>();
        if (!fluorescence.isEmpty()) {
            active.addAll(fluorescence);
        } else if (!brightField.isEmpty()) {
            active.addAll(brightField);
        } else if (!order.isEmpty()) {
            active.add(order.get(0));
        }
        editor.set(ImageSelectionParameter.ORDER, order);
        editor.set(ImageSelectionParameter.ACTIVE, active);
        editor.clear(ImageSelectionParameter.OPACITY);
        for (Integer index : active) {
            editor.put(ImageSelectionParameter.OPACITY, index, Double.valueOf(1.0));
        }
        editor.clear(ImageSelectionParameter.BRIGHTNESS);
        editor.clear(ImageSelectionParameter.CONTRAST);
    }
}
