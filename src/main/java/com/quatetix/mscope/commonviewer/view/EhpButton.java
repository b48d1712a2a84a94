package com.quatetix.mscope.commonviewer.view;

import java.awt.Cursor;

import javax.swing.JButton;

/**
 * A text button in the style of the stand-alone tools (scanner, upload): flat, without focus ring, with a hand
 * cursor.
 */
public class EhpButton extends JButton {

    public EhpButton() {
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
