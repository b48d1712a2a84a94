package com.quatetix.mscope.viewer.component.thumbnailmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import viewer.display.ImageLayout;
import viewer.display.ObservableValueImpl;
import viewer.display.PhysicalSlide;
import viewer.display.ScaledImageView;
import viewer.display.VirtualSlideFactory;

class ThumbnailSegmentLayerTest {

    @Test
    void segmentsStandOnTheirScanRegionsOfTheThumbnail() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // a Leica SCN as the stand-in gives it: 8000x2400 px at 0.25 um/px, a 400x120 overview (5 um/px) and
        // two 1600x1200 scan regions at 400,150 and 1200,100 um (20%,25% and 60%,17% of the slide)
        PhysicalSlideDto dto = new PhysicalSlideDto();
        dto.setSlideWidth(8000);
        dto.setSlideHeight(2400);
        for (int[] at : new int[][] {{2, 400, 120, 0, 0, 20}, {0, 1600, 1200, 400, 150, 1}, {0, 1600, 1200, 1200, 100, 1}}) {
            PhysicalLayerDto layer = new PhysicalLayerDto();
            layer.setLayerWidth(at[1]);
            layer.setTileWidth(at[1]);
            layer.setLayerHeight(at[2]);
            layer.setTileHeight(at[2]);
            layer.setRelativeMagnificationIndex(1.0 / at[5]);
            layer.setMicronsPerPixel(0.25 * at[5]);
            PhysicalImageDto image = new PhysicalImageDto();
            image.setImageType(at[0]);
            image.setLayers(Arrays.asList(layer));
            image.setReferenceGridImageOffsetX(at[3]);
            image.setReferenceGridImageOffsetY(at[4]);
            dto.getImages().add(image);
        }
        ImageLayout layout = VirtualSlideFactory.create(new PhysicalSlide(dto));
        DisplayedSlideDescription slide = (DisplayedSlideDescription) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DisplayedSlideDescription.class}, (proxy, method, args) -> "getFormat".equals(method.getName())
                        ? layout : method.invoke(DisplayedSlideDescription.EMPTY, args));

        // the map of its 256x77 thumbnail (grey)
        BufferedImage thumbnail = new BufferedImage(256, 77, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((java.awt.image.DataBufferInt) thumbnail.getRaster().getDataBuffer()).getData(), 0xC8C8C8);
        ScaledImageView map = new ScaledImageView(thumbnail, new ObservableValueImpl<URL>(null), new ObservableValueImpl<MediaSource>(MediaSource.NONE),
                new ObservableValueImpl<Double>(1.0), new ObservableValueImpl<Color>(Color.BLACK), (task, e) -> { },
                DataProvider.NONE, new String[0], new String[0]);
        map.addOverlay(new ThumbnailSegmentLayer(new ObservableValueImpl<DisplayedSlideDescription>(slide)));
        BufferedImage[] shown = new BufferedImage[1];
        // rendered on the map's task thread: wait for the region's box where it should be (the thumbnail from row 90)
        for (int i = 0; i < 50 && (shown[0] == null || shown[0].getRGB(51, 120) != Color.red.getRGB()); i++) {
            Thread.sleep(100);
            map.getImageBox().requestImage(image -> shown[0] = image);
        }
        // the thumbnail's top row in the map, then the left edge of the first region's box (5 um/px: red)
        int top = 0;
        while (shown[0].getRGB(1, top) == Color.WHITE.getRGB()) {
            top++;
        }
        assertEquals(Color.red.getRGB(), shown[0].getRGB(51, top + 30));
        // the overview, the whole slide, gets no box
        assertEquals(0xFFC8C8C8, shown[0].getRGB(128, top));
        map.destroy();
    }
}
