package com.quatetix.mscope.viewer.component.imageselection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription.MediaState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.ImageType;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;
import viewer.display.ImageSelectionGroup;
import viewer.display.MediaInfo;
import viewer.display.MutablePhysicalSlideImpl;
import viewer.display.Pair;
import viewer.display.PhysicalImageImpl;
import viewer.display.PhysicalLayerImpl;
import viewer.display.StateValue;
import viewer.display.ValueHolder;
import viewer.display.VirtualSlideFactory;

class ImageSelectionTest {

    @Test
    void aFluorescenceSlideGetsItsChannelsShownAndEachChannelItsOwnBrightness() {
        // two fluorescence channels, as an NDPIS scan opens: the sidebar's actions must be allowed on it
        MutablePhysicalSlideImpl slide =
            new MutablePhysicalSlideImpl(MagnificationType.OPTICAL, ZLevelType.DEFAULT, new ImageSize(512, 512));
        for (String name : new String[] {"DAPI", "FITC"}) {
            PhysicalImageImpl image = new PhysicalImageImpl(ImageType.HR_FLUORESCENCE, name, 0.5);
            image.addLayer(new PhysicalLayerImpl(new ImageSize(512, 512), new ImageSize(256, 256), 20.0, 0.5, 1.0));
            slide.addImage(image);
        }
        final ImageLayout layout = VirtualSlideFactory.create(slide);
        StateValue<ImageSelectionParameter> parameters = new StateValue<ImageSelectionParameter>(
            ImageSelectionParameter.PARAMETERS);
        ImageSelectionGroup group = ImageSelectionGroup.create(parameters,
            new ValueHolder<DisplayedSlideDescription>(description(layout)),
            new ValueHolder<InteractiveImageDisplayContext.State>(InteractiveImageDisplayContext.State.IMAGE));

        group.getAction(ImageSelectionAction.APPLY_SLIDE_DEFAULTS).perform("system");
        assertEquals(Arrays.asList(0, 1), parameters.get(ImageSelectionParameter.ORDER));
        group.getAction(ImageSelectionAction.BRIGHTNESS).perform(new Pair<Integer, Integer>(1, 12), "user");
        group.getAction(ImageSelectionAction.TOGGLE).perform(0, "user");

        ImageSelectionComponent.ParameterSelection shown = new ImageSelectionComponent.ParameterSelection(parameters);
        Iterator<ImageInfo> images = layout.getSlide().getImages().iterator();
        ImageInfo dapi = images.next();
        ImageInfo fitc = images.next();
        assertFalse(shown.accepts(dapi));
        assertTrue(shown.accepts(fitc));
        assertEquals(12, shown.getLayer(fitc));
        assertEquals(0, shown.getLayer(dapi));
    }

    private static DisplayedSlideDescription description(final ImageLayout layout) {
        return new DisplayedSlideDescription() {
            @Override
            public MediaSetItem getMediaSet() {
                return MediaSetItem.EMPTY;
            }

            @Override
            public AnnotationLayer getPresentation() {
                return AnnotationLayer.DEFAULT;
            }

            @Override
            public MediaInfo getRenderMode() {
                return MediaInfo.empty;
            }

            @Override
            public ImageLayout getFormat() {
                return layout;
            }

            @Override
            public MediaState getMediaState() {
                return MediaState.AVAILABLE;
            }
        };
    }
}
