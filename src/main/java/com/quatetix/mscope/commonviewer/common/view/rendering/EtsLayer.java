package com.quatetix.mscope.commonviewer.common.view.rendering;

import viewer.display.SlideContext2;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

/**
 * Paints the label box of an annotation: lines of text on a translucent background, placed at the text point of
 * the shape on the side away from the shape centre, and kept inside the image shown.
 */
public final class EtsLayer {

    private static final int PADDING = 4;
    private static final int ARC = 8;

    private EtsLayer() {
    }

    /**
     * Paints the lines in a box anchored at the text point, in the pixel coordinates of the image shown.
     *
     * @param textPoint   where the label goes
     * @param centerPoint the centre of the shape; the box extends from the text point away from it (centred on it
     *                    when both are the same point)
     * @param textColor   the colour of the text
     * @param background  the colour of the box
     * @param alpha       the opacity of the box
     * @param viewContext the image shown, whose bounds the box is kept within
     * @param graphics    where to paint
     * @param lines       the lines of text, top to bottom
     */
    public static void paintTextBox(MediaOrigin textPoint, MediaOrigin centerPoint, Color textColor, Color background,
                                    float alpha, SlideContext2 viewContext, Graphics graphics, TextLayout[] lines) {
        if (lines == null || lines.length == 0 || textPoint == null) {
            return;
        }
        float width = 0;
        float height = 0;
        for (TextLayout line : lines) {
            width = Math.max(width, line.getAdvance());
            height += line.getAscent() + line.getDescent() + line.getLeading();
        }
        int boxWidth = (int) Math.ceil(width) + 2 * PADDING;
        int boxHeight = (int) Math.ceil(height) + 2 * PADDING;

        MediaOrigin center = centerPoint != null ? centerPoint : textPoint;
        int x = textPoint.getX() - boxWidth / 2;
        if (textPoint.getX() < center.getX()) {
            x = textPoint.getX() - boxWidth;
        } else if (textPoint.getX() > center.getX()) {
            x = textPoint.getX();
        }
        int y = textPoint.getY() - boxHeight / 2;
        if (textPoint.getY() < center.getY()) {
            y = textPoint.getY() - boxHeight;
        } else if (textPoint.getY() > center.getY()) {
            y = textPoint.getY();
        }
        if (viewContext != null && viewContext.getImage() != null) {
            ImageSize bounds = viewContext.getImage().getSize();
            if (bounds != null && bounds.getWidth() > boxWidth && bounds.getHeight() > boxHeight) {
                x = Math.max(0, Math.min(x, bounds.getWidth() - boxWidth));
                y = Math.max(0, Math.min(y, bounds.getHeight() - boxHeight));
            }
        }

        Graphics2D g2d = (Graphics2D) graphics.create();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
            g2d.setColor(background);
            g2d.fillRoundRect(x, y, boxWidth, boxHeight, ARC, ARC);
            g2d.setComposite(AlphaComposite.SrcOver);
            g2d.setColor(textColor);
            float baseline = y + PADDING;
            for (TextLayout line : lines) {
                baseline += line.getAscent();
                line.draw(g2d, x + PADDING, baseline);
                baseline += line.getDescent() + line.getLeading();
            }
        } finally {
            g2d.dispose();
        }
    }
}
