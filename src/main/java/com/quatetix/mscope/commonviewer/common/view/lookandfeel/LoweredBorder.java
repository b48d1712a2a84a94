package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a pressed or selected control: shaded on the top and left, lit on the bottom and right, so the
 * control looks pressed in. Same size as {@link DefaultBorder}.
 */
public class LoweredBorder extends AbstractBorder {

    private static final Color SHADOW = new Color(110, 110, 110);
    private static final Color LIGHT = new Color(235, 235, 235);

    private final int size;

    /**
     * @param size the thickness of the border in pixels
     */
    public LoweredBorder(int size) {
        this.size = size;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(SHADOW);
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(LIGHT);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        g.setColor(old);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(size, size, size, size);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(size, size, size, size);
        return insets;
    }
}
