package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.LayerKey;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;

import org.junit.jupiter.api.Test;

/**
 * The slide description that a reader builds (slide, images, layers under the reader's names) answers as the
 * physical slide that the virtual slide is built from.
 */
class PhysicalSlideSpecTest {

    @Test
    void readerLayersAnswerAsPhysicalSlideLayers() {
        MutablePhysicalSlideImpl slide =
                new MutablePhysicalSlideImpl(MagnificationType.OPTICAL, ZLevelType.DEFAULT, new ImageSize(4000, 3000));
        PhysicalImageImpl image = new PhysicalImageImpl(ImageType.HR_FLUORESCENCE, "DAPI", 461.0);
        // as the readers pass them: source size, tile size, magnification, scale, microns per pixel
        PhysicalLayerImpl coarse = new PhysicalLayerImpl(new ImageSize(1000, 750), new ImageSize(256, 256), 10.0, 0.25, 1.0);
        PhysicalLayerImpl fine = new PhysicalLayerImpl(new ImageSize(4000, 3000), new ImageSize(256, 256), 40.0, 1.0, 0.25);
        image.addLayer(coarse);
        image.addLayer(fine);
        slide.addImage(image);

        // the finest layer comes first
        PhysicalSlide first = (PhysicalSlide) slide.getImage(0).getLayer(0);
        assertSame(fine, first);
        assertEquals(1, coarse.getIndex());
        assertEquals(new LayerKey(0, 0), first.getKey());
        assertEquals(new ImageSize(4000, 3000), first.getLayerSize());
        assertEquals(new ImageSize(256, 256), first.getTileSize());
        assertEquals(16, first.getTileCount().getWidth());
        assertEquals(12, first.getTileCount().getHeight());
        assertEquals(40.0, first.getMagnification());
        assertEquals(0.25, first.getMicronsPerPixel());
        assertEquals(1.0, first.getScale());
        assertEquals(461.0, first.getImage().getEmissionWavelength());
        assertSame(slide, first.getImage().getImage());

        // the slide's bottom layer is the finest layer of its images
        assertEquals(40.0, slide.getBottomMagnification());
        assertEquals(0.25, slide.getBottomMicronsPerPixel());
        assertEquals(0, slide.getFluorescenceImageIndex());
        assertEquals(-1, slide.getBrightFieldImageIndex());
    }
}
