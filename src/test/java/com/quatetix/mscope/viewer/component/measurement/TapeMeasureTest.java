package com.quatetix.mscope.viewer.component.measurement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import viewer.display.ConstantValue;
import viewer.display.PaintedImagePosition;
import viewer.display.PaintedImagePositionImpl;
import viewer.display.PhysicalSlide;
import viewer.display.StateValue;
import viewer.display.VirtualSlideFactory;

class TapeMeasureTest {

    /** A 4000x2000 slide of one layer at 0.25 um per pixel, shown in a display. */
    private static PaintedImagePosition shownSlide() {
        PhysicalLayerDto layer = new PhysicalLayerDto();
        layer.setLayerWidth(4000);
        layer.setLayerHeight(2000);
        layer.setTileWidth(256);
        layer.setTileHeight(256);
        layer.setRelativeMagnificationIndex(1);
        layer.setMagnification(40);
        layer.setMicronsPerPixel(0.25);
        layer.setZLevels(Arrays.asList(0));
        layer.setNativeLayer(true);
        PhysicalImageDto image = new PhysicalImageDto();
        image.setLayers(Arrays.asList(layer));
        PhysicalSlideDto dto = new PhysicalSlideDto();
        dto.setSlideWidth(4000);
        dto.setSlideHeight(2000);
        dto.setImages(Arrays.asList(image));
        return new PaintedImagePositionImpl(
            VirtualSlideFactory.create(new PhysicalSlide(dto)).getFirstLevel().toViewport(),
            RelativeLocation.ORIGIN, MediaSource.NONE, new ImageSize(800, 600), true);
    }

    @Test
    void pressStartsTheTapeAndDragMeasuresItInMicrometres() {
        StateValue<MediaMeasurementParameter> measurements =
            new StateValue<MediaMeasurementParameter>(MediaMeasurementParameter.DEFAULT);
        MeasurementActionSet actions = MeasurementActionSet.create(
            new StateValue<MeasurementStateParameter>(MeasurementStateParameter.DEFAULT), measurements,
            new ConstantValue<PaintedImagePosition>(shownSlide()),
            new ConstantValue<InteractiveImageDisplayContext.State>(InteractiveImageDisplayContext.State.IMAGE));

        // no tape: a press may start one; the toolbar button and the drag wait for a tape
        assertTrue(actions.getAction(MeasurementAction.TAPE_LENGTH).isEnabled("user"));
        assertFalse(actions.getAction(MeasurementAction.START_TAPE).isEnabled("user"));
        assertFalse(actions.getAction(MeasurementAction.TAPE_DISTANCE).isEnabled("user"));

        actions.getAction(MeasurementAction.TAPE_LENGTH).perform(new RelativeLocation(0.1, 0.1), "user");
        assertFalse(actions.getAction(MeasurementAction.TAPE_LENGTH).isEnabled("user"));
        assertTrue(actions.getAction(MeasurementAction.START_TAPE).isEnabled("user"));

        // 0.3 of 4000 px and 0.2 of 2000 px: 1200 x 400 px at 0.25 um/px = 300 x 100 um
        actions.getAction(MeasurementAction.TAPE_DISTANCE).perform(new RelativeLocation(0.4, 0.3), "user");
        assertEquals(Math.hypot(300, 100), measurements.get(MediaMeasurementParameter.TAPE_LENGTH), 1e-6);
        actions.destroy();
    }
}
