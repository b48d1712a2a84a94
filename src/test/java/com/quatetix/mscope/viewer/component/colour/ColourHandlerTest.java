package com.quatetix.mscope.viewer.component.colour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
}
