/*
 * Periodically moves the view toward the anchor location stored in the shared mode parameters. The
 * task turns itself on or off whenever a parameter change includes ENABLED. Each tick compares the
 * displayed origin with the anchor and asks the pan action group for part of the difference, but
 * only while the offset is outside a dead zone of 10 on both axes.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import viewer.display.ParameterListener;
import viewer.display.ParameterChange;
import viewer.display.ParameterModel;
import viewer.display.PeriodicTask;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

import java.util.Timer;

/**
 * The periodic task that automatically pans to a tracked location.
 * 
 * 
 */
class AnchorPanTask
    extends PeriodicTask
{
    private final ParameterModel<AnchorModeParameter> parameters;
    private final ValueSource2<DisplayState> viewState;
    private final ActionGroup<ImageSize> actionSink;

    AnchorPanTask( ParameterModel<AnchorModeParameter> parameters,
                   ValueSource2<DisplayState> state,
                   ActionGroup<ImageSize> actionSink,
                   Timer timer )
    {
        // 500 and 200 go to the base class as the delay and the interval, in the same order that
        // HotEdgesController passes its delay and interval.
        super( 500l, 200l, timer );
        this.parameters = parameters;
        this.viewState = state;
        this.actionSink = actionSink;
        parameters.addListener( parameterListener );
    }

    @Override
    public void destroy()
    {
        try
        {
            parameters.removeListener( parameterListener );
            parameterListener = null;
        }
        finally
        {
            super.destroy();
        }
    }

    @Override
    protected void tick()
    {
        MediaOrigin anchor = parameters.get( AnchorModeParameter.LOCATION );
        MediaOrigin origin = viewState.get().getOrigin();

        // Nothing is done while the feature is disabled, while no location is stored, or while the
        // display is empty.
        if( !parameters.get( AnchorModeParameter.ENABLED ) || null == anchor || viewState.get() == DisplayState.EMPTY )
            return;

        ImageSize offset = origin.offsetFrom( anchor );

        // The dead zone is 10 on each axis. An offset of (8, -9) does nothing, while (50, -4)
        // makes a request with 0.3 of the offset, so each tick asks for about 30% of the remaining
        // gap instead of all of it.
        if( Math.abs( offset.getWidth() ) > 10 || Math.abs( offset.getHeight() ) > 10 )
            actionSink.perform( offset.scale( 0.3 ), "user" );
    }

    private ParameterListener<AnchorModeParameter> parameterListener = new ParameterListener<AnchorModeParameter>()
    {
        // Only changes that include ENABLED affect the task, so the activity follows ENABLED only
        // from such changes onward.
        @Override
        public void parameterChanged( ParameterModel<AnchorModeParameter> source, ParameterChange<AnchorModeParameter> p )
        {
            if( p.contains( AnchorModeParameter.ENABLED ) )
                setActive( parameters.get( AnchorModeParameter.ENABLED ) );
        }
    };
}
