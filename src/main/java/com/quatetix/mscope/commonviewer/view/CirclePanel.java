package com.quatetix.mscope.commonviewer.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A small filled circle, a status light.
 */
public class CirclePanel extends JPanel {

    private static final int DIAMETER = 12;

    private volatile Color color;

    public CirclePanel(Color color) {
        this.color = color;
        setOpaque(false);
        Dimension size = new Dimension(DIAMETER, DIAMETER);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int d = Math.min(getWidth(), getHeight()) - 1;
            int x = (getWidth() - d) / 2;
            int y = (getHeight() - d) / 2;
            if (color != null) {
                g2.setColor(color);
                g2.fillOval(x, y, d, d);
            }
            g2.setColor(Color.GRAY);
            g2.drawOval(x, y, d, d);
        } finally {
            g2.dispose();
        }
    }
}
