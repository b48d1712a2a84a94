/*
 * Paints the hot-edge hints over the image while the viewport is active and the image is larger
 * than the canvas on at least one axis. It draws a dashed hot-zone rectangle while the selection
 * origin has recently been near an edge, and a circle at the pivot with a dotted line to the
 * current origin while the controller has published one. lastMoveTime stamps the most recent
 * selection change near an edge, or holds 0 for none. A timer poll clears the stamp once it is
 * more than 1000 ms old and no pivot is set, which hides the rectangle after the movement stops.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.hotedges;

import viewer.display.ChangeListener3;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.Pair;
import viewer.display.ValueListener;
import viewer.display.ValueListenerAdapter;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.ViewportModel;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An overlay displayed over each viewer that renders the hot-edge region and the current pan pivot of the viewer.
 * 
 * 
 */
class HotEdgesOverlay
    extends ImageOverlayBase
{
    private final ObservableValue<Pair<MediaOrigin, MediaOrigin>> edgeState;
    private final ViewportModel viewState;
    private final ObservableValue<DisplayState> selectionState;
    private final Timer timer;

    /**
     * Dash pattern 4 on, 12 off, used for the hot-zone rectangle.
     */
    private final static Stroke dashedStroke = new BasicStroke( 2.0f,
                                                               BasicStroke.CAP_ROUND,
                                                               BasicStroke.JOIN_ROUND,
                                                               10,
                                                               new float[] { 4, 12 },
                                                               0 );

    private final static Stroke solidStroke = new BasicStroke( 2.0f );

    /**
     * Pattern 2 on, 10 off, starting at phase 10, used for the line from the pivot to the current
     * origin.
     */
    private final static Stroke dottedStroke = new BasicStroke( 2.0f,
                                                               BasicStroke.CAP_ROUND,
                                                               BasicStroke.JOIN_ROUND,
                                                               10,
                                                               new float[] { 2, 10 },
                                                               10 );

    /**
     * Written by the selection listener and the timer poll, which may run on different threads, so
     * it is volatile.
     */
    private volatile long lastMoveTime = 0;

    /**
     * Replaced on each active viewport change so that at most the latest poll is left running.
     */
    private TimerTask pollTask;

    HotEdgesOverlay( ObservableValue<Pair<MediaOrigin, MediaOrigin>> edgeState,
                     ViewportModel view,
                     ObservableValue<DisplayState> selectionState,
                     Timer timer )
    {
        this.edgeState = edgeState;
        this.viewState = view;
        this.selectionState = selectionState;
        this.timer = timer;
        edgeState.addListener( edgeListener );
        view.addListener( viewListener );
        selectionState.addListener( selectionListener );
    }

    @Override
    public void destroy()
    {
        try
        {
            edgeState.removeListener( edgeListener );
            edgeListener = null;
            viewState.removeListener( viewListener );
            viewListener = null;
            selectionState.removeListener( selectionListener );
            selectionListener = null;
            if( pollTask != null )
                pollTask.cancel();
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
        if( !viewState.isActive() )
            return;

        ImageSize viewSize = position.getLayerSize();
        // When the canvas holds the whole layer on both axes there is nothing to pan, so no hints
        // are drawn.
        if( canvasSize.getWidth() >= viewSize.getWidth() && canvasSize.getHeight() >= viewSize.getHeight() )
            return;

        Pair<MediaOrigin, MediaOrigin> edge = edgeState.get();

        boolean moved = lastMoveTime > 0;
        boolean edgeSet = edge.first != MediaOrigin.ORIGIN;

        if( !moved && !edgeSet )
            return;

        // Drawing on a copy keeps the colour and stroke changes out of the caller's painter, and
        // the copy is disposed at the end.
        Graphics2D canvas = (Graphics2D)painter.create();
        canvas.setColor( Color.GREEN.brighter().brighter() );

        ImageSize extent = position.getExtent();
        // These are the offsets of an image centred in a larger canvas, and 0 when the image is
        // larger. A canvas 800 wide with an extent of 600 gives 100.
        int max = Math.max( ( canvasSize.getWidth() - extent.getWidth() ) / 2, 0 );
        int may = Math.max( ( canvasSize.getHeight() - extent.getHeight() ) / 2, 0 );

        if( moved )
        {
            canvas.setStroke( dashedStroke );

            // The margin here is computed from the canvas size. For an 800×600 canvas with a
            // 600×600 extent, hotX = 100 + 50 = 150 and hotY = 0 + 50 = 50, so the rectangle is
            // (150, 50, 500, 500).
            int hotX = max + HotEdgesController.hotWidth( canvasSize );
            int hotY = may + HotEdgesController.hotHeight( canvasSize );
            canvas.drawRect( hotX, hotY, canvasSize.getWidth() - 2 * hotX, canvasSize.getHeight() - 2 * hotY );
        }

        if( edgeSet )
        {
            // The line needs a current origin as well. The pivot circle, with radius 5, is drawn
            // whenever a pivot is set.
            if( edge.second != MediaOrigin.ORIGIN )
            {
                canvas.setStroke( dottedStroke );
                canvas.drawLine( max + edge.first.getX(),
                                 may + edge.first.getY(),
                                 max + edge.second.getX(),
                                 may + edge.second.getY() );
            }
            canvas.setStroke( solidStroke );
            canvas.drawOval( max + edge.first.getX() - 5, may + edge.first.getY() - 5, 10, 10 );
        }

        canvas.dispose();
    }

    @Override
    public boolean supports( RenderingTarget target )
    {
        return target == RenderingTarget.SCREEN;
    }

    @Override
    public String getName()
    {
        return "hotEdges";
    }

    private ValueListener<Pair<MediaOrigin, MediaOrigin>> edgeListener = new ValueListener<Pair<MediaOrigin, MediaOrigin>>()
    {
        @Override
        public void valueChanged( ObservableValue<Pair<MediaOrigin, MediaOrigin>> source,
                                    Pair<MediaOrigin, MediaOrigin> value )
        {
            requestRepaint();
        }
    };

    /**
     * On each change while the view is active, the previous poll is cancelled and a new one is
     * scheduled every 500 ms after an initial 500 ms. A repaint is requested on every change,
     * active or not.
     */
    private ChangeListener3<ViewportModel> viewListener = new ChangeListener3<ViewportModel>()
    {
        @Override
        public void onChange( ViewportModel value )
        {
            if( viewState.isActive() )
            {
                if( pollTask != null )
                    pollTask.cancel();
                pollTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        long now = System.currentTimeMillis();
                        // The stamp is cleared only when it is more than 1000 ms old and no pivot
                        // is set, so the rectangle stays visible while the controller is panning.
                        if( lastMoveTime > 0 && edgeState.get().first == MediaOrigin.ORIGIN && now - lastMoveTime > 1000 )
                        {
                            lastMoveTime = 0;
                            requestRepaint();
                        }

                        // The poll stops itself once the view is no longer active.
                        if( !viewState.isActive() )
                            cancel();
                    }
                };
                timer.schedule( pollTask, 500, 500 );

            }

            requestRepaint();
        }
    };

    private ValueListener<DisplayState> selectionListener = new ValueListenerAdapter()
    {
        protected void onSelectionChanged( ObservableValue<DisplayState> source,
                                           DisplayState value )
        {
            // An inactive view or an empty display clears the stamp without a repaint.
            if( !viewState.isActive() || value == DisplayState.EMPTY )
            {
                lastMoveTime = 0;
                return;
            }

            ImageSize size = value.getSize();
            int hotX = HotEdgesController.hotWidth( size );
            int hotY = HotEdgesController.hotHeight( size );

            int x = value.getOrigin().getX();
            int y = value.getOrigin().getY();

            // This zone is twice the controller's margin, so the rectangle appears before panning
            // starts. For a 400-wide image hotX is 50, so x < 100 or x > 300 counts as near an
            // edge.
            boolean nearEdge = x < 2 * hotX || x > size.getWidth() - 2 * hotX || y < 2 * hotY || y > size.getHeight() - 2
                               * hotY;

            // A repaint is requested only when the near-edge flag flips against the previous
            // stamp.
            if( lastMoveTime > 0 != nearEdge )
                requestRepaint();

            // The stamp is refreshed on every move near an edge, so the 1000 ms timeout counts
            // from the latest move.
            lastMoveTime = nearEdge ? System.currentTimeMillis() : 0;
        }

        @Override
        protected void handleValueChanged( ObservableValue source,
                                           Object value )
        {
            onSelectionChanged( source, (DisplayState)value );
        }
    };
}
