package com.quatetix.mscope.viewer.component.colour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.Button;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener.WheelDirection;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import viewer.display.MouseEventWrapper;
import viewer.display.ParameterEditor;
import viewer.display.ParameterStoreImpl;
import viewer.display.ParameterTransaction;

class ColourHandlerTest {

    @Test
    void colourAdjustmentsAreSavedAndRestored() {
        ParameterStoreImpl<ColourParameter> saved = new ParameterStoreImpl<ColourParameter>(ColourParameter.ALL);
        saved.update(new ParameterTransaction<ColourParameter>() {
            @Override
            public void apply(ParameterEditor<ColourParameter> editor) {
                editor.set(ColourParameter.GAMMA, 1.8f);
                editor.set(ColourParameter.BLUE, 0.5f);
            }
        });
        ColourHandler handler = new ColourHandler();
        byte[] data = handler.save(saved);

        ParameterStoreImpl<ColourParameter> restored = new ParameterStoreImpl<ColourParameter>(ColourParameter.ALL);
        handler.restore(data, restored);
        assertEquals(1.8f, restored.get(ColourParameter.GAMMA), 0f);
        assertEquals(0.5f, restored.get(ColourParameter.BLUE), 0f);
        assertEquals(1f, restored.get(ColourParameter.CONTRAST), 0f);

        assertThrows(IllegalArgumentException.class, () -> handler.restore(new byte[] {1, 2}, restored));
    }

    @Test
    void whiteBalanceOnAColourMakesItGreyOnTheShownImage() {
        // the Ctrl+Shift+click of the colour selection tool: the clicked colour should come out neutral
        ParameterStoreImpl<ColourParameter> model = new ParameterStoreImpl<ColourParameter>(ColourParameter.ALL);
        ColourActions.ColourFilter filter = new ColourActions.ColourFilter(model);
        assertFalse(filter.isEnabled());
        Color background = new Color(200, 160, 120);
        ColourActions.balance(model, background);
        assertTrue(filter.isEnabled());

        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, background.getRGB());
        Color shown = new Color(filter.apply(image).getRGB(1, 1));
        assertEquals(160, shown.getRed(), 1);
        assertEquals(160, shown.getGreen(), 1);
        assertEquals(160, shown.getBlue(), 1);
        filter.destroy();
    }

    @Test
    void whiteBalanceWorksOnAPaletteImage() {
        ParameterStoreImpl<ColourParameter> model = new ParameterStoreImpl<ColourParameter>(ColourParameter.ALL);
        ColourActions.ColourFilter filter = new ColourActions.ColourFilter(model);
        Color background = new Color(204, 153, 102); // a colour of the indexed image's palette
        ColourActions.balance(model, background);

        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_INDEXED);
        image.setRGB(1, 1, background.getRGB());
        Color shown = new Color(filter.apply(image).getRGB(1, 1));
        assertEquals(shown.getRed(), shown.getGreen(), 1);
        assertEquals(shown.getRed(), shown.getBlue(), 1);
        filter.destroy();
    }

    private static ModifierSet modifiers(int mask) {
        return new MouseEventWrapper(new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, mask, 0, 0, 1, false));
    }

    @Test
    void ctrlShiftClickBalancesTheClickedColourAndCtrlShiftWheelChangesTheBrightness() {
        ParameterStoreImpl<ColourParameter> model = new ParameterStoreImpl<ColourParameter>(ColourParameter.ALL);
        JPanel display = new JPanel();
        display.setBackground(new Color(200, 160, 120));
        display.setSize(20, 20);
        DisplayState at = new DisplayState() {
            @Override public RelativeLocation getLocation() { return RelativeLocation.ORIGIN; }
            @Override public MediaOrigin getOrigin() { return new MediaOrigin(5, 5); }
            @Override public ImageSize getSize() { return new ImageSize(20, 20); }
            @Override public MediaOrigin getAbsoluteLayerLocation() { return getOrigin(); }
        };
        ModifierSet ctrlShift = modifiers(InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

        ColourSelectionTool selection = new ColourSelectionTool(model);
        assertFalse(selection.mouseClicked(Button.BUTTON1, 1, at, modifiers(InputEvent.CTRL_DOWN_MASK), display));
        assertTrue(selection.mouseClicked(Button.BUTTON1, 1, at, ctrlShift, display));
        assertEquals(160f / 200f, model.get(ColourParameter.RED), 0.01f);
        assertEquals(160f / 120f, model.get(ColourParameter.BLUE), 0.01f);

        ColourBrightnessTool brightness = new ColourBrightnessTool(model);
        assertFalse(brightness.mouseWheelMoved(WheelDirection.FORWARD, 3, at, modifiers(0), display), "zoom");
        assertTrue(brightness.mouseWheelMoved(WheelDirection.FORWARD, 3, at, ctrlShift, display));
        assertEquals(3 * ColourBrightnessTool.STEP, model.get(ColourParameter.BRIGHTNESS), 1e-6f);
    }
}
