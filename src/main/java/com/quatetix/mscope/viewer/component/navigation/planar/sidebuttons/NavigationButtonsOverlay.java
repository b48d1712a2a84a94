package com.quatetix.mscope.viewer.component.navigation.planar.sidebuttons;

import viewer.display.ChangeListener3;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

/**
 * Marks the side of the display whose side button the mouse is over with a fading band: the view pans that way.
 */
class NavigationButtonsOverlay extends ImageOverlayBase
{
    /** Depth of the band, in screen pixels. */
    private static final int BAND = 40;

    private static final Color EDGE = new Color(255, 255, 255, 110);
    private static final Color INNER = new Color(255, 255, 255, 0);

    private final SideButtonHandler handler;

    private ChangeListener3<SideButtonHandler> hoverListener = new ChangeListener3<SideButtonHandler>()
    {
        @Override
        public void onChange(SideButtonHandler source)
        {
            requestRepaint();
        }
    };

    NavigationButtonsOverlay(SideButtonHandler handler)
    {
        this.handler = handler;
        handler.addListener(hoverListener);
    }

    @Override
    public void destroy()
    {
        try
        {
            handler.removeListener(hoverListener);
            hoverListener = null;
        }
        finally
        {
            super.destroy();
        }
    }

    @Override
    public String getName()
    {
        return "sidebuttons";
    }

    @Override
    public boolean supports(RenderingTarget target)
    {
        return target == RenderingTarget.SCREEN;
    }

    @Override
    public void paint(Graphics2D graphics, ImageSize viewSize, PaintedImagePosition position)
    {
        Position side = handler.getHovered();
        if (side == null)
        {
            return;
        }
        int w = viewSize.getWidth();
        int h = viewSize.getHeight();
        Graphics2D g = (Graphics2D) graphics.create();
        try
        {
            switch (side)
            {
                case NORTH:
                    g.setPaint(new GradientPaint(0, 0, EDGE, 0, BAND, INNER));
                    g.fillRect(0, 0, w, BAND);
                    break;
                case SOUTH:
                    g.setPaint(new GradientPaint(0, h, EDGE, 0, h - BAND, INNER));
                    g.fillRect(0, h - BAND, w, BAND);
                    break;
                case WEST:
                    g.setPaint(new GradientPaint(0, 0, EDGE, BAND, 0, INNER));
                    g.fillRect(0, 0, BAND, h);
                    break;
                default:
                    g.setPaint(new GradientPaint(w, 0, EDGE, w - BAND, 0, INNER));
                    g.fillRect(w - BAND, 0, BAND, h);
                    break;
            }
        }
        finally
        {
            g.dispose();
        }
    }
}
