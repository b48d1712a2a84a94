/*
 * Draws a home marker centred on the anchor point of an AnchorState, only on screen targets and
 * only while that state reports an anchor. The marker image is loaded once for the whole class,
 * and any event from the state asks for a repaint. The overlay subscribes to the state when it is
 * built and unsubscribes in destroy.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An overlay displayed over each viewer that draws a home marker at the anchor location.
 * 
 * 
 */
class AnchorOverlay
    extends ImageOverlayBase
    implements
      ModelEventHandler
{
    private final AnchorState anchorModel;
    private static final BufferedImage homeImage;

    /**
     * Runs once per class load. If reading the image throws an IOException, a blank 16×16 RGB
     * image is used in its place, so the class still finishes initialising.
     */
    static
    {
        BufferedImage loaded;

        try
        {
            loaded = ImageIO.read( ImageLoader.load( "images/pan/home.gif" ) );
        }
        catch( IOException e )
        {
            loaded = new BufferedImage( 16, 16, BufferedImage.TYPE_INT_RGB );
        }

        homeImage = loaded;
    }

    AnchorOverlay( AnchorState model )
    {
        this.anchorModel = model;
        model.addListener( this );
    }

    /**
     * The finally block makes the base cleanup run even when removing the listener throws.
     */
    @Override
    public void destroy()
    {
        try
        {
            anchorModel.removeListener( this );
        }
        finally
        {
            super.destroy();
        }
    }

    @Override
    public void paint( Graphics2D painter,
                       ImageSize canvasSize,
                       PaintedImagePosition position )
    {
        // With no anchor there is nothing to draw, and getAnchor is not consulted.
        if( !anchorModel.isAnchored() )
            return;

        MediaOrigin anchor = anchorModel.getAnchor();

        // The marker is centred on the anchor by subtracting half its size, with integer division:
        // a 16×16 image at anchor (100, 40) is drawn from (92, 32).
        int x = anchor.getX() - homeImage.getWidth() / 2;
        int y = anchor.getY() - homeImage.getHeight() / 2;
        painter.drawImage( homeImage, x, y, null );
    }

    @Override
    public boolean supports( RenderingTarget target )
    {
        return target == RenderingTarget.SCREEN;
    }

    @Override
    public String getName()
    {
        return "anchor";
    }

    /**
     * Every model event triggers a repaint, whatever its kind.
     */
    @Override
    public void modelChanged( ModelEvent2 event )
    {
        requestRepaint();
    }
}
