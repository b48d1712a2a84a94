package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * Marks the two ends of the tape of an image display with small rings, so that they stay visible on any
 * background.
 */
public class TapeOverlay extends ImageOverlayBase
{
    /** Radius of the end rings, in screen pixels. */
    private static final double RADIUS = 4;

    private final ParameterModel<MediaMeasurementParameter> model;

    private ParameterListener<MediaMeasurementParameter> endsListener = new ParameterListener<MediaMeasurementParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<MediaMeasurementParameter> source,
                                     ParameterChange<MediaMeasurementParameter> change)
        {
            if (change.contains(MediaMeasurementParameter.TAPE_START, MediaMeasurementParameter.TAPE_END))
            {
                requestRepaint();
            }
        }
    };

    /**
     * @param model the measurement model of the media on the display
     */
    public TapeOverlay(ParameterModel<MediaMeasurementParameter> model)
    {
        this.model = model;
        model.addListener(endsListener);
    }

    @Override
    public void destroy()
    {
        try
        {
            model.removeListener(endsListener);
            endsListener = null;
        }
        finally
        {
            super.destroy();
        }
    }

    @Override
    public String getName()
    {
        return "tapeEnds";
    }

    @Override
    public boolean supports(RenderingTarget target)
    {
        return target == RenderingTarget.SCREEN;
    }

    @Override
    public void paint(Graphics2D graphics, ImageSize viewSize, PaintedImagePosition position)
    {
        Graphics2D g = (Graphics2D) graphics.create();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ring(g, position, model.get(MediaMeasurementParameter.TAPE_START));
            ring(g, position, model.get(MediaMeasurementParameter.TAPE_END));
        }
        finally
        {
            g.dispose();
        }
    }

    private static void ring(Graphics2D g, PaintedImagePosition position, RelativeLocation location)
    {
        if (!TapeView.isDefined(location))
        {
            return;
        }
        Point2D p = TapeView.toScreen(position, location);
        if (p == null)
        {
            return;
        }
        Ellipse2D circle = new Ellipse2D.Double(p.getX() - RADIUS, p.getY() - RADIUS, 2 * RADIUS, 2 * RADIUS);
        g.setColor(Color.BLACK);
        g.fill(circle);
        g.setColor(Color.YELLOW);
        g.draw(circle);
    }
}
