/*
 * Pans the image while the viewport is active and the displayed origin sits inside a hot margin
 * along the image edges. The margin is min(dimension/5, 50) on each axis. refresh runs on every
 * display or viewport change. It remembers the last state seen away from the edges and turns the
 * task on only near an edge with such a state on record. On the first tick the pivot is where the
 * line from the current origin back to that remembered origin crosses the inner hot rectangle.
 * Each tick then publishes (pivot, origin) to the offset sink and pans by origin minus pivot.
 * onStop clears the pivot, the remembered state and the sink.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.hotedges;

import viewer.display.BooleanState;
import viewer.display.ChangeListener3;
import viewer.display.ObservableValue;
import viewer.display.ObserverAdapter;
import viewer.display.PeriodicTask;
import viewer.display.ValueListener;
import viewer.display.ValueListenerAdapter;
import viewer.display.Pair;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.ViewportModel;

import java.util.Timer;

/**
 * The periodic task that maintains the pan action when near the edge of a viewer.
 * 
 * 
 */
class HotEdgesController
    extends PeriodicTask
{
    private final ObservableValue<DisplayState> stateSource;
    private final ViewportModel view;
    private final BooleanState<Pair<MediaOrigin, MediaOrigin>> offsetSink;
    private final ActionGroup<ImageSize> panSink;
    /**
     * Holds the last display state seen while active and away from the edges, and EMPTY while the
     * viewport is inactive. It is volatile because the listeners and the ticks may run on
     * different threads.
     */
    private volatile DisplayState currentState = DisplayState.EMPTY;
    /**
     * MediaOrigin.ORIGIN, compared by identity, stands for "no pivot yet". A pivot found once is
     * kept until onStop.
     */
    private volatile MediaOrigin pivot = MediaOrigin.ORIGIN;

    HotEdgesController( ObservableValue<DisplayState> state,
                        ViewportModel view,
                        BooleanState<Pair<MediaOrigin, MediaOrigin>> offsetSink,
                        ActionGroup<ImageSize> panSink,
                        Timer timer )
    {
        // Defaults to no delay and an interval of 250.
        this( state, view, offsetSink, panSink, timer, 0, 250l );
    }

    HotEdgesController( ObservableValue<DisplayState> stateSource,
                        ViewportModel view,
                        BooleanState<Pair<MediaOrigin, MediaOrigin>> offsetSink,
                        ActionGroup<ImageSize> panSink,
                        Timer timer,
                        long delay,
                        long interval )
    {
        super( delay, interval, timer );
        this.stateSource = stateSource;
        this.view = view;
        this.offsetSink = offsetSink;
        this.panSink = panSink;
        stateSource.addListener( stateListener );
        view.addListener( viewListener );
    }

    @Override
    public void destroy()
    {
        try
        {
            stateSource.removeListener( stateListener );
            stateListener = null;
            view.removeListener( viewListener );
            viewListener = null;
        }
        finally
        {
            super.destroy();
        }
    }

    /**
     * When the viewport is active and the origin is near an edge, currentState is left alone, so
     * it keeps the last position seen before entering the margin, and that position is what the
     * pivot search later uses.
     */
    private void refresh()
    {
        DisplayState state = stateSource.get();
        boolean nearEdge = isNearEdge( state );
        boolean active = view.isActive();

        if( !active )
            currentState = DisplayState.EMPTY;
        else if( !nearEdge )
            currentState = state;

        // The task runs only near an edge, with an active view and a remembered position. An EMPTY
        // display counts as near an edge, but tick returns at once for it.
        setActive( nearEdge && active && currentState != DisplayState.EMPTY );
    }

    @Override
    protected void onStop()
    {
        pivot = MediaOrigin.ORIGIN;
        currentState = DisplayState.EMPTY;
        offsetSink.reset();
    }

    /**
     * Example: for a 400×300 image both margins are capped at 50, so origin (30, 150) is near the
     * left edge, and (200, 150) is near no edge.
     */
    private static boolean isNearEdge( DisplayState state )
    {
        if( state == DisplayState.EMPTY )
            return true;

        ImageSize size = state.getSize();
        MediaOrigin origin = state.getOrigin();

        int hotX = hotWidth( size );
        int hotY = hotHeight( size );

        return origin.getX() < hotX || origin.getY() < hotY || size.getWidth() - origin.getX() < hotX
               || size.getHeight() - origin.getY() < hotY;
    }

    /**
     * The pan is origin minus pivot: pivot (50, 120) and origin (30, 140) ask for (-20, 20). It
     * stays the same while the origin holds still, so panning continues until the task stops.
     */
    @Override
    protected void tick()
    {
        DisplayState state = stateSource.get();
        if( state == DisplayState.EMPTY )
            return;

        MediaOrigin origin = state.getOrigin();

        ImageSize size = state.getSize();

        int hotX = hotWidth( size );
        int hotY = hotHeight( size );

        if( pivot == MediaOrigin.ORIGIN )
            pivot = findHotEdgePoint( origin, size, hotX, hotY );

        if( pivot != MediaOrigin.ORIGIN )
        {
            offsetSink.set( new Pair<MediaOrigin, MediaOrigin>( pivot, origin ) );
            panSink.perform( new ImageSize( origin.getX() - pivot.getX(), origin.getY() - pivot.getY() ), "user" );
        }
    }

    /**
     * Every display-state change, whatever its value, only triggers refresh. The generic handler
     * casts the value to DisplayState.
     */
    private ValueListener<DisplayState> stateListener = new ValueListenerAdapter()
    {
        protected void onStateChanged( ObservableValue<DisplayState> source,
                                       DisplayState state )
        {
            refresh();
        }

        @Override
        protected void handleValueChanged( ObservableValue source,
                                           Object value )
        {
            onStateChanged( source, (DisplayState)value );
        }
    };

    /**
     * Every viewport change, such as the viewport turning active or inactive, only triggers
     * refresh.
     */
    private ChangeListener3<ViewportModel> viewListener = new ObserverAdapter()
    {
        protected void onViewChanged( ViewportModel value )
        {
            refresh();
        }

        @Override
        protected void handleChange( Object value )
        {
            onViewChanged( (ViewportModel)value );
        }
    };

    enum Direction
    {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * The sides are tried in the order UP, DOWN, LEFT, RIGHT, and the first one crossed by the
     * segment from the current origin to the remembered origin wins. ORIGIN means that none is
     * crossed.
     */
    private MediaOrigin findHotEdgePoint( MediaOrigin origin,
                                          ImageSize size,
                                          int hotX,
                                          int hotY )
    {
        for( Direction d : Direction.values() )
        {
            MediaOrigin result = intersectDirection( d, origin, currentState.getOrigin(), size, hotX, hotY );
            if( result != MediaOrigin.ORIGIN )
                return result;
        }

        return MediaOrigin.ORIGIN;
    }

    /**
     * Each case is one side of the inner rectangle from (hotX, hotY) to (width - hotX, height -
     * hotY). The default branch is never reached with the four constants.
     */
    private static MediaOrigin intersectDirection( Direction dir,
                                                   MediaOrigin origin,
                                                   MediaOrigin realOrigin,
                                                   ImageSize size,
                                                   int hotX,
                                                   int hotY )
    {
        switch( dir )
        {
        case UP:
            return segmentIntersection( origin, realOrigin, hotX, hotY, size.getWidth() - hotX, hotY );

        case DOWN:
            return segmentIntersection( origin,
                                        realOrigin,
                                        hotX,
                                        size.getHeight() - hotY,
                                        size.getWidth() - hotX,
                                        size.getHeight() - hotY );

        case LEFT:
            return segmentIntersection( origin, realOrigin, hotX, hotY, hotX, size.getHeight() - hotY );

        case RIGHT:
            return segmentIntersection( origin,
                                        realOrigin,
                                        size.getWidth() - hotX,
                                        hotY,
                                        size.getWidth() - hotX,
                                        size.getHeight() - hotY );

        default:
            return MediaOrigin.ORIGIN;
        }
    }

    /**
     * Intersects the segment a1-a2 with the segment (b1x, b1y)-(b2x, b2y); returns ORIGIN when they do not cross.
     */
    private static MediaOrigin segmentIntersection( MediaOrigin a1,
                                                    MediaOrigin a2,
                                                    int b1x,
                                                    int b1y,
                                                    int b2x,
                                                    int b2y )
    {
        // Each segment is written as a line a·x + b·y + c = 0. A determinant d1 of zero means the
        // lines are parallel and there is no crossing; otherwise Cramer's rule gives the crossing
        // point, which is rounded and must lie inside the bounding boxes of both segments.
        // Example: the UP side (50,50)-(350,50) against the segment (200,20)-(200,150) gives d1 =
        // -39000 and the point (200, 50).
        int a = b2y - b1y;
        int b = b1x - b2x;
        int c = b2x * b1y - b1x * b2y;
        int a_ = a2.getY() - a1.getY();
        int b_ = a1.getX() - a2.getX();
        int c_ = a2.getX() * a1.getY() - a1.getX() * a2.getY();
        double d1 = a_ * b - a * b_;
        if( d1 == 0 )
            return MediaOrigin.ORIGIN;

        int x = (int)Math.round( ( b_ * c - b * c_ ) / d1 );
        int y = (int)Math.round( ( a * c_ - a_ * c ) / d1 );

        if( x < Math.min( b1x, b2x ) || x > Math.max( b1x, b2x ) || y < Math.min( b1y, b2y ) || y > Math.max( b1y, b2y ) )
            return MediaOrigin.ORIGIN;

        if( x < Math.min( a1.getX(), a2.getX() ) || x > Math.max( a1.getX(), a2.getX() )
            || y < Math.min( a1.getY(), a2.getY() ) || y > Math.max( a1.getY(), a2.getY() ) )
            return MediaOrigin.ORIGIN;

        return new MediaOrigin( x, y );
    }

    /**
     * Shared with the overlay so that both use the same margin: a width of 120 gives 24, and a
     * width of 1000 is capped at 50.
     */
    static int hotWidth( ImageSize size )
    {
        return Math.min( size.getWidth() / 5, 50 );
    }

    static int hotHeight( ImageSize size )
    {
        return Math.min( size.getHeight() / 5, 50 );
    }
}
