package com.quatetix.mscope.common.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * A button drawn as a rectangle with rounded corners in its background colour, darker while pressed and
 * lighter under the mouse.
 */
public class RoundButton extends JButton {

    private static final long serialVersionUID = 1L;

    private int cornerRadius = 10;

    public RoundButton(String text) {
        super(text);
        setBorderPainted(false);
        setFocusPainted(false);
        setRolloverEnabled(true);
    }

    /**
     * @param cornerRadius the radius of the corners, in pixels
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (isOpaque() && getParent() != null) {
                // the corners outside the rounded shape show what is behind the button
                g2.setColor(getParent().getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            ButtonModel model = getModel();
            Color fill = getBackground();
            if (model.isPressed()) {
                fill = fill.darker();
            } else if (model.isRollover()) {
                fill = fill.brighter();
            }
            g2.setColor(fill);
            int diameter = 2 * cornerRadius;
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), diameter, diameter);
            // text and icon, without the rectangular background of an opaque component
            ui.paint(g2, this);
        } finally {
            g2.dispose();
        }
    }
}
