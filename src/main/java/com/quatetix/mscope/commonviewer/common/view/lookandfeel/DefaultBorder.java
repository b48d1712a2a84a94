package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a control at rest: a thin rounded outline inside a margin, so that hover and pressed states can
 * change the outline without moving the content.
 */
public class DefaultBorder extends AbstractBorder {

    private static final Color OUTLINE = new Color(160, 160, 160);

    private final int size;

    /**
     * @param size the thickness of the border in pixels (outline and margin)
     */
    public DefaultBorder(int size) {
        this.size = size;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(OUTLINE);
        g.drawRoundRect(x, y, width - 1, height - 1, size, size);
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
