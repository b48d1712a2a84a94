package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class VirtualSlideFactoryTest {

    /** A one-image slide whose pyramid has a layer per relative magnification, 1 first. */
    public static PhysicalSlide slide(double... scales) {
        List<PhysicalLayerDto> layers = new ArrayList<PhysicalLayerDto>();
        for (int i = 0; i < scales.length; i++) {
            PhysicalLayerDto layer = new PhysicalLayerDto();
            layer.setIndex(i);
            layer.setLayerWidth((int) (4000 * scales[i]));
            layer.setLayerHeight((int) (2000 * scales[i]));
            layer.setTileWidth(256);
            layer.setTileHeight(256);
            layer.setTileCountX((layer.getLayerWidth() + 255) / 256);
            layer.setTileCountY((layer.getLayerHeight() + 255) / 256);
            layer.setRelativeMagnificationIndex(scales[i]);
            layer.setMagnification(40 * scales[i]);
            layer.setMicronsPerPixel(0.25 / scales[i]);
            layer.setZLevels(Arrays.asList(0));
            layer.setNativeLayer(true);
            layers.add(layer);
        }
        PhysicalImageDto image = new PhysicalImageDto();
        image.setLayers(layers);
        PhysicalSlideDto dto = new PhysicalSlideDto();
        dto.setSlideWidth(4000);
        dto.setSlideHeight(2000);
        dto.setImages(Arrays.asList(image));
        return new PhysicalSlide(dto);
    }

    @Test
    void buildsOneNavigableLevelPerLayer() {
        ExtendedSlideLevel level = VirtualSlideFactory.create(slide(1, 0.5, 0.25));

        assertEquals(3, level.getLevelCount());
        SlideZoomLevel top = level.getFirstLevel();
        SlideZoomLevel bottom = level.getLastLevel();
        assertEquals(1.0, top.getScale(), 1e-9);
        assertEquals(0.25, bottom.getScale(), 1e-9);
        // the levels run from the finest (first) to the coarsest: zooming out goes to the next one
        assertTrue(top.isLast());
        assertFalse(top.isFixed());
        assertTrue(bottom.isFixed());
        assertEquals(0.5, top.getNext().getScale(), 1e-9);
        assertSame(top, bottom.getPrevious().getPrevious());

        SlideViewport viewport = top.toViewport();
        assertSame(level, viewport.getLevel());
        assertEquals(0, viewport.getResolution().getIndex());
        assertEquals(1, viewport.getImageCount());
        SlideViewport lower = viewport.selectZoom(bottom);
        assertEquals(0.25, lower.getScale(), 1e-9);
        assertSame(bottom, lower.getZoom());
        assertEquals(1.0, lower.getImages().iterator().next().getScale(), 1e-9);
    }

    @Test
    void defaultAndRescaledLevels() {
        SlideViewport defaultLevel = VirtualSlideFactory.DEFAULT_LEVEL;
        assertEquals(new ImageSize(100, 100), defaultLevel.getSize());
        assertEquals(1, defaultLevel.getImageCount());

        SlideViewport half = VirtualSlideFactory.create(slide(1, 0.5)).getFirstLevel().toViewport();
        SlideViewport rescaled = VirtualSlideFactory.rescale(2, half);
        assertEquals(2.0, rescaled.getScale(), 1e-9);
        assertEquals(2.0, rescaled.getZoom().getScale(), 1e-9);
        assertEquals(half.getImageCount(), rescaled.getImageCount());
    }

    @Test
    void largeDigitalSlideGetsNoExtraLevels() {
        PhysicalLayerDto layer = new PhysicalLayerDto();
        layer.setLayerWidth(65536);
        layer.setLayerHeight(65537);
        layer.setTileWidth(256);
        layer.setTileHeight(256);
        layer.setRelativeMagnificationIndex(1);
        layer.setZLevels(Arrays.asList(0));
        PhysicalImageDto image = new PhysicalImageDto();
        image.setLayers(Arrays.asList(layer));
        PhysicalSlideDto dto = new PhysicalSlideDto();
        dto.setMagnificationType(MagnificationType.DIGITAL.ordinal());
        dto.setSlideWidth(65536);
        dto.setSlideHeight(65537); // 2^32 + 65536 pixels
        dto.setImages(Arrays.asList(image));

        assertEquals(1, VirtualSlideFactory.create(new PhysicalSlide(dto), Bounds.DEFAULT, 1000000, 0).getLevelCount());
    }
}
