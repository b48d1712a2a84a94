/*
 * Paints a 75 by 25 grid of labelled cells onto a transparent image the size of the image layer,
 * all at 30% opacity. Each cell gets a frame, a centre dot, four ticks running from the dot to the
 * cell edges, numbered corner markers and a letter-and-number label. draw reuses the last rendered
 * image unless needsRender finds that the magnification or layer size changed, then places it with
 * computeX and computeY. The cache fields are static, so every caller shares one image and one
 * remembered style: render records the style and draw records the image.
 */
package com.quatetix.mscope.viewer.component.measurement.grid;

import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

/**
 * Draws a grid on top of an ImageDisplay panel, caching the rendered grid image.
 */
class EnglandGridRenderer {

    /**
     * Stroke and text colour for every element; its opacity comes from the composite set in
     * setTranslucent, not from the colour.
     */
    private static final Color lineColor = Color.black;

    /**
     * Style used for the last render; needsRender reads its magnification, so it is set whenever
     * cachedImage is, which render and draw do together.
     */
    private static PaintedImagePosition cachedState = null;

    private static BufferedImage cachedImage = null;

    static void draw(Graphics2D graphics, ImageSize viewSize, PaintedImagePosition style) {

        // Works on a copy so the caller's graphics state is left untouched; the copy is disposed
        // at the end.
        Graphics2D g = (Graphics2D) graphics.create();

        BufferedImage image;
        // A render replaces the cached image; otherwise the previous image is drawn as is.
        if (needsRender(style)) {
            image = render(style);
            cachedImage = image;
        } else {
            image = cachedImage;
        }
        g.drawImage(image, null, computeX(viewSize, style), computeY(viewSize, style));
        image.flush();

        g.dispose();
    }

    private static int computeX(ImageSize viewSize, PaintedImagePosition style) {
        // When the view is wider than the layer the grid is centred, e.g. view 800 and layer 600
        // give x = 100.
        int x = (viewSize.getWidth() - style.getLayerSize().getWidth()) / 2;

        int scrollValue = style.getOrigin().getX();

        // When the layer is wider than the view the centring value turns negative, so the grid
        // follows the scroll position instead: view 800, layer 1000 and origin x 250 give -250.
        if (x < 0) {
            x = -scrollValue;
        }
        return x;
    }

    private static int computeY(ImageSize viewSize, PaintedImagePosition style) {
        // Same rule as computeX on the vertical axis, using the layer height and origin y.
        int y = (viewSize.getHeight() - style.getLayerSize().getHeight()) / 2;

        int scrollValue = style.getOrigin().getY();

        if (y < 0) {
            y = -scrollValue;
        }
        return y;
    }

    private static BufferedImage render(PaintedImagePosition style) {

        int width = style.getLayerSize().getWidth();
        int height = style.getLayerSize().getHeight();

        // Create a buffered image with transparency
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // Create a graphics contents on the buffered image
        Graphics2D g = bufferedImage.createGraphics();

        // Kept so the font can be set back after the labels are drawn.
        Font prevFont = g.getFont();

        // Draw graphics
        g.setPaint(lineColor);
        // From here on every shape and string is blended at alpha 0.3 over the transparent image.
        setTranslucent(g);

        // Cell size in pixels is 1000 divided by the magnification and is used for both width and
        // height, so cells are square; magnification 20 gives 50-pixel cells, and halving the zoom
        // doubles the cell.
        double mm_submm = (1000 / (style.getLayout().getZoom().getMagnification()));
        EtsImage etsImage = new EtsImage(mm_submm, mm_submm, prevFont);

        setGridFont(g, etsImage.getFontSize());
        // Columns run across with i and rows down with j; the column number i + 1 (1 to 75) and
        // the row letter are passed to drawLabel.
        for (int i = 0; i < 75; i++) {
            for (int j = 0; j < 25; j++) {

                double startX = i * etsImage.getCellWidth();
                double startY = j * etsImage.getCellHeight();
                String northing = (i + 1) + "";
                // The letter string has exactly 25 characters, one per row index 0 to 24, so j
                // stays in range.
                String alphaNorting = "ABCDEFGHJKLMNOPQRSTUVWXYZ".charAt(j) + "";

                drawFrame(g, startX, startY, etsImage);
                drawDot(g, startX, startY, etsImage);
                drawTopTick(g, startX, startY, etsImage);
                drawBottomTick(g, startX, startY, etsImage);
                drawLeftTick(g, startX, startY, etsImage);
                drawRightTick(g, startX, startY, etsImage);
                drawCornerMarkers(g, startX, startY, etsImage);
                drawLabel(g, startX, startY, alphaNorting, northing, etsImage);
            }
        }
        resetComposite(g);
        restoreFont(g, prevFont);

        // Recorded here so the next needsRender compares against the style this image was made
        // for.
        EnglandGridRenderer.cachedState = style;
        // Clean up
        g.dispose();
        return bufferedImage;
    }

    private static boolean needsRender(PaintedImagePosition style) {
        // With nothing cached yet a render is required.
        if (cachedImage == null) {
            return true;
        } else {
            // A new image is needed when the magnification differs from the cached style's, or
            // when the cached image's pixel size differs from the current layer size; scrolling
            // alone reuses the image.
            if (cachedState.getLayout().getZoom().getMagnification() != style.getLayout().getZoom().getMagnification()
                    || cachedImage.getWidth() != style.getLayerSize().getWidth()
                    || cachedImage.getHeight() != style.getLayerSize().getHeight()) {
                return true;
            }
        }
        return false;
    }

    private static void setTranslucent(Graphics2D g) {
        AlphaComposite ac;
        // SrcOver at alpha 0.3 draws each stroke at 30% of its colour's opacity on top of what is
        // already there.
        ac = (AlphaComposite) AlphaComposite.SrcOver.derive(0.3f);
        g.setComposite(ac);
    }

    private static void resetComposite(Graphics2D g) {
        AlphaComposite ac = AlphaComposite.SrcOver;
        g.setComposite(ac);
    }

    private static void setGridFont(Graphics2D g, double fontsize) {
        // The size from EtsImage is truncated to whole points, so 11.8 becomes 11.
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, (int) fontsize);
        g.setFont(font);
    }

    private static void restoreFont(Graphics2D g, Font font) {
        g.setFont(font);
    }

    private static void drawCornerMarkers(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // Markers 1 to 4 go top-left, top-right, bottom-left and bottom-right, each inset from its
        // edges; the y value passed to drawString is the text baseline.
        g.drawString("1", (int) (startX + etsImage.getMarkerInsetLeft()), (int) (startY + etsImage.getMarkerInsetTop()));
        g.drawString("2", (int) (startX + (etsImage.getCellWidth() - etsImage.getMarkerInsetRight())), (int) (startY + etsImage.getMarkerInsetTop()));
        g.drawString("3", (int) (startX + etsImage.getMarkerInsetLeft()), (int) (startY + (etsImage.getCellHeight() - etsImage.getMarkerInsetBottom())));
        g.drawString("4", (int) (startX + (etsImage.getCellWidth() - etsImage.getMarkerInsetRight())), (int) (startY + (etsImage.getCellHeight() - etsImage.getMarkerInsetBottom())));
    }

    private static void drawLabel(Graphics2D g, double startX, double startY, String alphaNorting, String northing, EtsImage etsImage) {
        // Offsets are fractions of the font size: the letter sits 0.3 font sizes left of and 0.33
        // above the cell centre, and the number sits 0.9 below it, shifted left 0.3 per digit;
        // with size 10 the label "12" starts 6 pixels left of centre.
        double xOffset = etsImage.getFontSize() * 0.3;
        double yOffset = etsImage.getFontSize() * 0.33;
        double bottomOffset = etsImage.getFontSize() * 0.9;
        double offset = xOffset * northing.length();

        // draw alpha character in top cell
        g.drawString(alphaNorting, (int) (startX + etsImage.getCenterX() - xOffset), (int) (startY + etsImage.getCenterY() - yOffset));
        // draw digit in bottom cell
        g.drawString(northing, (int) (startX + etsImage.getCenterX() - offset), (int) (startY + etsImage.getCenterY() + bottomOffset));
    }

    private static void drawTopTick(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // draw top tick from top of cell to top small dot
        double sx = startX + etsImage.getCenterX();
        double sy = startY;
        double ex = sx;
        // Stops at the top edge of the dot's bounding box so the tick does not cross the dot.
        double ey = startY + etsImage.getCenterY() - etsImage.getDotRadiusY();
        g.draw(new Line2D.Double(sx, sy, ex, ey));
    }

    private static void drawBottomTick(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // draw bottom tick from bottom small dot to bottom of cell
        double sx = startX + etsImage.getCenterX();
        // Starts at the bottom of the dot, which is its top edge plus its height.
        double sy = startY + etsImage.getDotHeight() + (etsImage.getCenterY() - etsImage.getDotRadiusY());
        double ex = sx;
        double ey = startY + etsImage.getCellHeight();
        g.draw(new Line2D.Double(sx, sy, ex, ey));
    }

    private static void drawLeftTick(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // draw left tick from left small dot to left side of cell
        double sx = startX;
        double sy = startY + etsImage.getCenterY();
        // Ends at the dot's left edge.
        double ex = startX + etsImage.getCenterX() - etsImage.getDotRadiusX();
        double ey = sy;
        g.draw(new Line2D.Double(sx, sy, ex, ey));
    }

    private static void drawRightTick(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // draw right tick from right small dot to right side of cell
        double sx = startX + etsImage.getDotWidth() + (etsImage.getCenterX() - etsImage.getDotRadiusX());
        double sy = startY + etsImage.getCenterY();
        double ex = startX + etsImage.getCellWidth();
        double ey = sy;
        g.draw(new Line2D.Double(sx, sy, ex, ey));
    }

    private static void drawDot(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // draw small dot
        double smallDotX = startX + etsImage.getCenterX() - etsImage.getDotRadiusX();
        double smallDotY = startY + etsImage.getCenterY() - etsImage.getDotRadiusY();
        g.draw(new Ellipse2D.Double(smallDotX, smallDotY, etsImage.getDotWidth(), etsImage.getDotHeight()));
    }

    /**
     * Rectangle needs integers, so the position and size are truncated to whole pixels and a frame
     * can sit up to a pixel off the fractional positions used by the ticks and dot.
     */
    private static void drawFrame(Graphics2D g, double startX, double startY, EtsImage etsImage) {
        // draw cell border as rectangle.
        g.draw(new Rectangle((int) startX, (int) startY, (int) etsImage.getCellWidth(), (int) etsImage.getCellHeight()));
    }
}
