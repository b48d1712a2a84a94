package com.quatetix.mscope.commonviewer.common.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.commonviewer.common.view.widgets.Validator;

class ViewRulesTest {

    private static JLabel sized(int width, int height) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(width, height));
        return label;
    }

    @Test
    void overlaysArePlacedAtTheirEdgeOrCornerAndStackedInwards() {
        OverlayComponentPanel panel = new OverlayComponentPanel();
        panel.setSize(200, 100);
        JLabel north = sized(20, 10);
        JLabel northAgain = sized(20, 10);
        JLabel southEast = sized(30, 20);
        JLabel west = sized(10, 40);
        panel.add(north, OverlayComponentPosition.N);
        panel.add(northAgain, OverlayComponentPosition.N);
        panel.add(southEast, OverlayComponentPosition.SE);
        panel.add(west, OverlayComponentPosition.W);
        panel.doLayout();

        assertEquals(new Rectangle(90, 4, 20, 10), north.getBounds());
        assertEquals(new Rectangle(90, 18, 20, 10), northAgain.getBounds());
        assertEquals(new Rectangle(166, 76, 30, 20), southEast.getBounds());
        assertEquals(new Rectangle(4, 30, 10, 40), west.getBounds());
    }

    @Test
    void textInputIsLimitedAndValidated() throws BadLocationException {
        LimitedPlainDocument document = new LimitedPlainDocument(5);
        document.insertString(0, "abc", null);
        document.insertString(3, "defgh", null);
        assertEquals("abcde", document.getText(0, document.getLength()));
        document.insertString(0, "x", null);
        assertEquals("abcde", document.getText(0, document.getLength()));

        assertFalse(Validator.REQUIRED.accepts("  "));
        assertTrue(Validator.REQUIRED.accepts("1.5"));
        assertTrue(Validator.Length.of(6).accepts("123456"));
        assertFalse(Validator.Length.of(6).accepts("1234567"));
    }
}
