package com.quatetix.mscope.viewer.component.colour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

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
}
