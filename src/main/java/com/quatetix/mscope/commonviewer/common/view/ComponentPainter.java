package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.common.media.Bounds;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Painting helpers of the overlay components of the image display.
 */
public final class ComponentPainter {

    /** The backdrop of overlay components, which keeps their content readable over any image. */
    private static final Color BACKDROP = Color.WHITE;
    private static final int ARC = 8;

    private ComponentPainter() {
    }

    /**
     * Paints a translucent rounded backdrop over the whole size.
     *
     * @param alpha the opacity of the backdrop, 0 to 1
     */
    public static void paintBackground(float alpha, Dimension size, Graphics2D graphics) {
        Composite oldComposite = graphics.getComposite();
        Color oldColor = graphics.getColor();
        Object oldHint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
        graphics.setColor(BACKDROP);
        graphics.fill(new RoundRectangle2D.Double(0, 0, size.width, size.height, ARC, ARC));
        graphics.setColor(oldColor);
        graphics.setComposite(oldComposite);
        if (oldHint != null) {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
        }
    }

    /**
     * Outlines a region given relative to an area: a wide outer line under a thin inner line, visible on light
     * and dark images.
     *
     * @param region the region, relative (0..1) to the area
     * @param inner  the colour of the thin inner line
     * @param outer  the colour of the wide outer line
     * @param width  the width of the area in pixels
     * @param height the height of the area in pixels
     */
    public static void paintBox(Bounds region, Color inner, Color outer, int width, int height, Graphics2D graphics) {
        Rectangle2D box = new Rectangle2D.Double(region.getX() * width, region.getY() * height,
                                                 region.getWidth() * width, region.getHeight() * height);
        Stroke oldStroke = graphics.getStroke();
        Color oldColor = graphics.getColor();
        graphics.setStroke(new BasicStroke(3f));
        graphics.setColor(outer);
        graphics.draw(box);
        graphics.setStroke(new BasicStroke(1f));
        graphics.setColor(inner);
        graphics.draw(box);
        graphics.setStroke(oldStroke);
        graphics.setColor(oldColor);
    }
}
