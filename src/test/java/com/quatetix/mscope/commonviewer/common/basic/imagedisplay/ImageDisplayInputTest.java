package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import viewer.display.MouseButtonMapper;
import viewer.display.MouseEventWrapper;

class ImageDisplayInputTest {

    private static MouseEvent event(int modifiersEx, int button) {
        return new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0L, modifiersEx, 5, 5, 1, false, button);
    }

    @Test
    void mouseEventsAreTranslatedToButtonsAndModifierKeys() {
        ModifierSet plain = new MouseEventWrapper(event(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1));
        assertTrue(plain.contains(ModifierSet.Modifier.NO_MODIFIER), "a held button is no modifier key");
        assertFalse(plain.isShiftDown() || plain.isControlDown() || plain.isMetaDown());

        ModifierSet shifted = new MouseEventWrapper(event(InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1));
        assertTrue(shifted.isShiftDown());
        assertFalse(shifted.contains(ModifierSet.Modifier.NO_MODIFIER));
        ModifierSet alt = new MouseEventWrapper(event(InputEvent.ALT_DOWN_MASK, MouseEvent.BUTTON1));
        assertFalse(alt.contains(ModifierSet.Modifier.NO_MODIFIER));
        ModifierSet ctrlMeta = new MouseEventWrapper(
            event(InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK, MouseEvent.BUTTON1));
        assertTrue(ctrlMeta.isControlDown() && ctrlMeta.isMetaDown() && !ctrlMeta.isShiftDown());

        assertEquals(ImageDisplayMouseListener.Button.BUTTON1,
                     MouseButtonMapper.buttonOf(event(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1)));
        assertEquals(ImageDisplayMouseListener.Button.BUTTON3,
                     MouseButtonMapper.buttonOf(event(InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3)));
        assertEquals(ImageDisplayMouseListener.Button.NONE,
                     MouseButtonMapper.buttonOf(event(InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2)));
    }
}
