/*
 * Draws a scale bar with a numeric caption in the bottom-right corner of the painted area whenever
 * the measurement state marks the scale as visible. On each paint, the current magnification picks
 * a length rounded to its leading digit; that length becomes a bracket-shaped polygon and a
 * caption position, which are then drawn with a shadowed caption. The overlay listens to the
 * measurement parameters from construction until destroy, and asks for a repaint when visibility
 * or label settings change.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.viewer.component.measurement.MeasurementStateParameter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.text.NumberFormat;

public class ScaleBarOverlay extends ImageOverlayBase implements ParameterListener<MeasurementStateParameter>
{
    private final ParameterModel<MeasurementStateParameter> parameters;
    private final NumberFormat format;

    public ScaleBarOverlay(ParameterModel<MeasurementStateParameter> parameters, NumberFormat format)
    {
        this.parameters = parameters;
        this.format = format;
        parameters.addListener(this);
    }

    @Override
    public void destroy()
    {
        // The finally block runs the base cleanup even if removing the listener throws.
        try
        {
            parameters.removeListener(this);
        }
        finally
        {
            super.destroy();
        }
    }

    private ScaleBarLabel createLabel(double scale, ImageSize imageSize, FontMetrics fontMetrics)
    {
        // Aims for a bar about 50 pixels long: scale times 50 is rounded and then divided by the
        // scale again, e.g. scale 3 gives 150, which rounds to 200, and a bar of 67 pixels.
        double maxLength = scale * 50.0;
        final double roundedLength = roundToPowerOfTen(maxLength);
        String text = format.format(roundedLength);
        int textWidth = fontMetrics.stringWidth(text);
        int barLength = (int)Math.rint(roundedLength / scale);
        // The bar sits 5 pixels above the bottom edge, and is raised by 30 pixels when labels are
        // enabled, or by 6 when they are not.
        int barOffset = imageSize.getHeight() - 5 // margin
                - (isLabelEnabled() ? 30
                : 6); // bar thickness
        int barMargin = 4;
        int barWidth = 2;
        // Right-aligns whichever is wider, the bar or the text, leaving 5 plus 4 pixels before the
        // right edge.
        int barX = imageSize.getWidth() - Math.max(barLength, textWidth) - 5 - barMargin;
        // The eight points trace a bracket open at the top: 6 pixels tall and barLength plus 4
        // pixels wide, with 2-pixel walls around an inner cut 4 pixels deep.
        int[] outlineXes = new int[] {
                barX, barX, barX + barLength + barMargin, barX + barLength + barMargin,
                barX + barLength + barWidth, barX + barLength + barWidth,
                barX + barWidth, barX + barWidth
        };
        int[] outlineYes = new int[] {
                barOffset, barOffset + 6, barOffset + 6, barOffset,
                barOffset, barOffset + 4, barOffset + 4, barOffset
        };
        Polygon outline = new Polygon(outlineXes, outlineYes, outlineXes.length);
        int textX = barX;
        int textY = barOffset - 2;
        // Centres the caption over the bar only when the bar is wider; otherwise both start at
        // barX.
        if (textWidth < barLength)
        {
            textX += (barLength - textWidth) / 2;
        }
        return new ScaleBarLabel(outline, text, new Point(textX, textY));
    }

    @Override
    public void paint(Graphics2D gr, ImageSize clipBounds, PaintedImagePosition renderStyle)
    {
        if (!parameters.get(MeasurementStateParameter.SCALE_VISIBLE))
        {
            return;
        }
        renderLabel(renderStyle.getLayout().getZoom().getMagnification(), clipBounds, gr);
    }

    @Override
    public boolean supports(RenderingTarget target)
    {
        return true;
    }

    @Override
    public String getName()
    {
        return "scale";
    }

    private void renderLabel(double scale, ImageSize clipBounds, Graphics gr)
    {
        FontMetrics fontMetrics = gr.getFontMetrics();
        ScaleBarLabel label = createLabel(scale, clipBounds, fontMetrics);
        drawLabel(label, gr);
    }

    private static void drawLabel(ScaleBarLabel label, Graphics gr)
    {
        Graphics2D g2d = (Graphics2D)gr;
        Paint origPaint = g2d.getPaint();
        g2d.setPaint(Color.yellow);
        g2d.draw(label.outline);
        g2d.setPaint(Color.gray);
        g2d.fill(label.outline);
        // A white copy, offset one pixel down and right, is drawn under the black text as a
        // shadow.
        g2d.setPaint(Color.white);
        g2d.drawString(label.text, label.location.x + 1, label.location.y + 1);
        g2d.setPaint(Color.black);
        g2d.drawString(label.text, label.location.x, label.location.y);
        // The paint is the only graphics state changed here, so restoring it returns the caller's
        // graphics to how it was.
        g2d.setPaint(origPaint);
    }

    /**
     * Rounds to the nearest multiple of the value's leading power of ten, not to a power itself:
     * 345 gives a step of 100 and 300; 0.37 gives a step of 0.1 and 0.4, which the int cast makes
     * 0. Zero is returned early because log10 of zero is negative infinity.
     */
    private static int roundToPowerOfTen(double d)
    {
        if (d == 0.0)
        {
            return 0;
        }
        double log10 = Math.log10(d);
        double downBound = Math.floor(log10);
        double downValue = Math.pow(10.0, downBound);

        return (int)(Math.rint(d / downValue) * downValue);
    }

    public static class ScaleBarLabel
    {
        Polygon outline;
        Point location;
        String text;

        private ScaleBarLabel(Polygon outline, String text, Point location)
        {
            this.location = location;
            this.outline = outline;
            this.text = text;
        }
    }

    @Override
    public void parameterChanged(ParameterModel<MeasurementStateParameter> model, ParameterChange<MeasurementStateParameter> change)
    {
        // Any visibility change repaints, but a label change repaints only when labels have just
        // been turned on.
        if (change.contains(MeasurementStateParameter.SCALE_VISIBLE) ||
                (change.contains(MeasurementStateParameter.LABEL_ENABLED)
                        && isLabelEnabled()))
        {
            requestRepaint();
        }
    }

    private boolean isLabelEnabled()
    {
        return parameters.get(MeasurementStateParameter.LABEL_ENABLED);
    }
}
