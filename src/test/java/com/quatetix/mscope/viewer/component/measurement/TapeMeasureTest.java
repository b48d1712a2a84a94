package com.quatetix.mscope.viewer.component.measurement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.MotionOrigin;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.viewer.common.imaging.display.MousePosition;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeRendering;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import viewer.display.ConstantValue;
import viewer.display.MouseEventWrapper;
import viewer.display.PaintedImagePosition;
import viewer.display.PaintedImagePositionImpl;
import viewer.display.PhysicalSlide;
import viewer.display.StateValue;
import viewer.display.VirtualSlideFactory;

class TapeMeasureTest {

    private static ModifierSet modifiers(int mask) {
        return new MouseEventWrapper(new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, mask, 0, 0, 1, false));
    }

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
    void controlPressStartsTheTapeAndControlDragMeasuresItInMicrometres() {
        StateValue<MediaMeasurementParameter> measurements =
            new StateValue<MediaMeasurementParameter>(MediaMeasurementParameter.DEFAULT);
        MeasurementActionSet actions = MeasurementActionSet.create(
            new StateValue<MeasurementStateParameter>(MeasurementStateParameter.DEFAULT), measurements,
            new ConstantValue<PaintedImagePosition>(shownSlide()),
            new ConstantValue<InteractiveImageDisplayContext.State>(InteractiveImageDisplayContext.State.IMAGE));

        // the mouse: a plain press is left to the navigation (pan); Control with the first button draws the tape
        TapeRendering mouse = new TapeRendering(actions);
        DisplayState at = new MousePosition(new Point(80, 60), shownSlide());
        assertFalse(mouse.mousePressed(Button.BUTTON1, at, modifiers(0), null));
        assertFalse(mouse.mousePressed(Button.BUTTON1, at, modifiers(InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
            null), "Control with Shift is the colour balance");
        assertFalse(actions.getAction(MeasurementAction.START_TAPE).isEnabled("user"), "no tape yet");
        assertTrue(mouse.mousePressed(Button.BUTTON1, at, modifiers(InputEvent.CTRL_DOWN_MASK), null));
        assertTrue(actions.getAction(MeasurementAction.START_TAPE).isEnabled("user"));
        assertFalse(actions.getAction(MeasurementAction.TAPE_LENGTH).isEnabled("user"), "one tape at a time");

        assertFalse(mouse.mouseDragged(Button.BUTTON1, at, modifiers(0), MotionOrigin.MOUSE, null), "plain drag pans");
        DisplayState to = new MousePosition(new Point(320, 240), shownSlide());
        assertTrue(mouse.mouseDragged(Button.BUTTON1, to, modifiers(InputEvent.CTRL_DOWN_MASK), MotionOrigin.MOUSE, null));
        // the slide is 4000 x 2000 px at 0.25 um/px
        double dx = (to.getLocation().getX() - at.getLocation().getX()) * 4000 * 0.25;
        double dy = (to.getLocation().getY() - at.getLocation().getY()) * 2000 * 0.25;
        assertTrue(dx > 0 && dy > 0);
        assertEquals(Math.hypot(dx, dy), measurements.get(MediaMeasurementParameter.TAPE_LENGTH), 1e-6);
        actions.destroy();
    }
}
