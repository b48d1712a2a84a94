/*
 * Builds the anchor feature from one shared mode parameter source, which starts from its defaults,
 * and one action binding made over that source and the event hub. For each page, createLayer wires
 * an anchor state, a renderer, an image mouse listener and a periodic pan task, and all of them
 * read that same parameter source. A hub listener performs the enable action as "system" whenever
 * a change allows the set-anchor action for "user" and a location is already stored. destroy
 * detaches that listener, then destroys the binding and after it the parameter source.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.ChangeListener3;
import viewer.display.Page;
import viewer.display.ParameterSource;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.util.Timer;

/**
 * The controller that directs the state of an anchor overlay.
 * 
 * 
 */
public class AnchorNavigation
    implements
      Destroyable
{
    private final ActionGroup<ImageSize> panSource;
    private final ActionSet<AnchorAction> anchorAction;
    private final ParameterSource<AnchorModeParameter> modeParameter;
    private final ActionModifier eventHub;
    private final Timer timer;

    public AnchorNavigation( ActionGroup<ImageSize> panSource,
                             ActionModifier eventHub,
                             Timer timer )
    {
        this.panSource = panSource;
        this.eventHub = eventHub;
        this.timer = timer;
        // The parameter source must exist before the binding on the next line, because the binding
        // is built over it.
        modeParameter = new ParameterSource<AnchorModeParameter>( AnchorModeParameter.DEFAULTS );
        anchorAction = AnchorAction.createBinding( modeParameter, eventHub );
        // The listener field's initializer runs before any statement of the constructor body, so a
        // non-null listener is registered here even though the field is declared further down.
        eventHub.addListener( listener );
    }

    @Override
    public void destroy()
    {
        eventHub.removeListener( listener );
        // Dropping the listener also drops its captured reference to this controller.
        listener = null;
        anchorAction.destroy();
        modeParameter.destroy();
    }

    /**
     * Each object made for the page is handed to factory.track, whose result is used as the
     * tracked object, as the AnchorState line shows; the factory itself is returned as the
     * ActionResult for the layer.
     */
    public ActionResult createLayer( Page page )
    {
        ButtonFactory factory = new ButtonFactory();

        AnchorState anchorState = factory.track( new AnchorState( modeParameter ) );

        factory.track( page.addRenderer( new AnchorOverlay( anchorState ) ) );

        // The input handler gets the binding's SET_ANCHOR action, so the input of every page goes
        // through the one shared action.
        factory.track( page.addImageMouseListener( new AnchorInput( anchorState, anchorAction.getAction( AnchorAction.SET_ANCHOR ) ) ) );

        factory.track( new AnchorPanTask( modeParameter, page.getDisplayState(), panSource, timer ) );

        return factory;
    }

    private ChangeListener3<ActionModifier> listener = new ChangeListener3<ActionModifier>()
    {
        // The enable action only fires when both conditions hold; a change that allows SET_ANCHOR
        // while LOCATION is still null does nothing.
        @Override
        public void onChange( ActionModifier value )
        {
            // the first commit's matches(SET_ANCHOR, "user"): the user has placed the anchor, not just may place it
            if( value.allows( AnchorAction.SET_ANCHOR, "user" ) && modeParameter.get( AnchorModeParameter.LOCATION ) != null )
                anchorAction.getAction( AnchorAction.ENABLE_ANCHOR ).perform( "system" );
        }
    };
}
