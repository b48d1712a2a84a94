package com.quatetix.mscope.commonviewer.view.media;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a cell of an upload row: a separator line on the right and a small padding.
 */
public class CellBorder extends AbstractBorder {

    private static final Color LINE = new Color(200, 200, 200);
    private static final int PADDING = 2;

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(LINE);
        g.drawLine(x + width - 1, y + PADDING, x + width - 1, y + height - 1 - PADDING);
        g.setColor(old);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(PADDING, PADDING, PADDING, PADDING + 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(PADDING, PADDING, PADDING, PADDING + 1);
        return insets;
    }
}
