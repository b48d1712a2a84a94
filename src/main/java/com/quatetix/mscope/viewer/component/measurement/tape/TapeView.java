package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideContext2;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

/**
 * Paints the tape of an image display: a line between its two ends, a tick across each end and the measured
 * length in micrometres next to the end. The same drawing serves the tape annotations ({@code TapePainter}).
 */
public class TapeView extends ImageOverlayBase
{
    /** Colour of the measuring tape of the display. */
    private static final Color TAPE_COLOR = Color.YELLOW;

    /** Width of the tape line, in screen pixels. */
    private static final float LINE_WIDTH = 2f;

    /** Half length of the end ticks, in screen pixels. */
    private static final double TICK = 6;

    private final ParameterModel<MediaMeasurementParameter> model;
    private final NumberFormat format;

    private ParameterListener<MediaMeasurementParameter> tapeListener = new ParameterListener<MediaMeasurementParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<MediaMeasurementParameter> source,
                                     ParameterChange<MediaMeasurementParameter> change)
        {
            if (change.contains(MediaMeasurementParameter.TAPE_START, MediaMeasurementParameter.TAPE_END,
                MediaMeasurementParameter.TAPE_LENGTH))
            {
                requestRepaint();
            }
        }
    };

    /**
     * @param model the measurement model of the media on the display
     * @param format the format of the length
     */
    public TapeView(ParameterModel<MediaMeasurementParameter> model, NumberFormat format)
    {
        this.model = model;
        this.format = format;
        model.addListener(tapeListener);
    }

    @Override
    public void destroy()
    {
        try
        {
            model.removeListener(tapeListener);
            tapeListener = null;
        }
        finally
        {
            super.destroy();
        }
    }

    @Override
    public String getName()
    {
        return "tape";
    }

    @Override
    public boolean supports(RenderingTarget target)
    {
        return target == RenderingTarget.SCREEN;
    }

    @Override
    public void paint(Graphics2D graphics, ImageSize viewSize, PaintedImagePosition position)
    {
        RelativeLocation start = model.get(MediaMeasurementParameter.TAPE_START);
        RelativeLocation end = model.get(MediaMeasurementParameter.TAPE_END);
        if (!isDefined(start) || !isDefined(end))
        {
            return;
        }
        Point2D a = toScreen(position, start);
        Point2D b = toScreen(position, end);
        if (a == null || b == null)
        {
            return;
        }
        drawTape(graphics, TAPE_COLOR, a, b, label(model.get(MediaMeasurementParameter.TAPE_LENGTH), format), 1);
    }

    /**
     * Paints a tape in the coordinates of the graphics (those of the image for the annotations).
     *
     * @param g the graphics
     * @param context the slide the tape belongs to
     * @param color the colour of the tape
     * @param x1 x of the first end
     * @param x2 x of the second end
     * @param y1 y of the first end
     * @param y2 y of the second end
     * @param length the length in micrometres
     * @param format the format of the length
     */
    public static void paint(Graphics2D g, SlideContext2 context, Color color, double x1, double x2, double y1,
                             double y2, double length, NumberFormat format)
    {
        drawTape(g, color, new Point2D.Double(x1, y1), new Point2D.Double(x2, y2), label(length, format),
            pixelSize(g.getTransform()));
    }

    static boolean isDefined(RelativeLocation location)
    {
        return location != null && !Double.isNaN(location.getX()) && !Double.isNaN(location.getY());
    }

    /**
     * The screen point of a location relative to the image, from the screen-to-image transform of the view.
     *
     * @return the point, or null when the view has no usable transform
     */
    static Point2D toScreen(PaintedImagePosition position, RelativeLocation location)
    {
        ImageSize layer = position.getLayerSize();
        if (layer == null || layer.getWidth() <= 0 || layer.getHeight() <= 0)
        {
            return null;
        }
        // screen -> relative is affine: sample it at three points and invert it
        RelativeLocation o = position.getTransform().locate(0, 0, layer);
        RelativeLocation ex = position.getTransform().locate(1000, 0, layer);
        RelativeLocation ey = position.getTransform().locate(0, 1000, layer);
        AffineTransform screenToRelative = new AffineTransform(
            (ex.getX() - o.getX()) / 1000, (ex.getY() - o.getY()) / 1000,
            (ey.getX() - o.getX()) / 1000, (ey.getY() - o.getY()) / 1000,
            o.getX(), o.getY());
        try
        {
            return screenToRelative.inverseTransform(new Point2D.Double(location.getX(), location.getY()), null);
        }
        catch (java.awt.geom.NoninvertibleTransformException e)
        {
            return null;
        }
    }

    private static String label(double length, NumberFormat format)
    {
        return format.format(length);
    }

    /** Size of one screen pixel in the coordinates of a graphics with that transform. */
    private static double pixelSize(AffineTransform transform)
    {
        double scale = Math.sqrt(Math.abs(transform.getDeterminant()));
        return scale > 0 ? 1 / scale : 1;
    }

    private static void drawTape(Graphics2D graphics, Color color, Point2D a, Point2D b, String text, double pixel)
    {
        Graphics2D g = (Graphics2D) graphics.create();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke((float) (LINE_WIDTH * pixel), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(color);
            g.draw(new Line2D.Double(a, b));

            double dx = b.getX() - a.getX();
            double dy = b.getY() - a.getY();
            double norm = Math.hypot(dx, dy);
            // unit normal to the tape; vertical ticks for a tape of no length
            double nx = norm > 0 ? -dy / norm : 0;
            double ny = norm > 0 ? dx / norm : 1;
            double tick = TICK * pixel;
            g.draw(new Line2D.Double(a.getX() - nx * tick, a.getY() - ny * tick, a.getX() + nx * tick, a.getY() + ny * tick));
            g.draw(new Line2D.Double(b.getX() - nx * tick, b.getY() - ny * tick, b.getX() + nx * tick, b.getY() + ny * tick));

            // the label in screen pixels next to the second end
            AffineTransform toScreen = g.getTransform();
            Point2D at = toScreen.transform(b, null);
            g.setTransform(new AffineTransform());
            FontMetrics metrics = g.getFontMetrics();
            Rectangle2D box = metrics.getStringBounds(text, g);
            float x = (float) (at.getX() + TICK + 2);
            float y = (float) (at.getY() - TICK);
            g.setColor(new Color(0, 0, 0, 160));
            g.fill(new Rectangle2D.Double(x - 2, y - metrics.getAscent() - 1, box.getWidth() + 4, box.getHeight() + 2));
            g.setColor(color);
            g.drawString(text, x, y);
        }
        finally
        {
            g.dispose();
        }
    }
}
