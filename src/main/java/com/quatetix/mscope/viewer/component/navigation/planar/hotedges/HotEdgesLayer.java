/*
 * Builds the hot-edge panning layer for a page from a pan action group and a timer. The controller
 * writes (pivot, origin) pairs into a shared mutable value that the overlay reads. Both share one
 * ActiveViewport over the page's window state and read the page's display state. Everything
 * created is tracked by the factory, and the factory is returned as the layer's result.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.hotedges;

import viewer.display.Page;
import viewer.display.Pair;
import viewer.display.MutableValue;
import viewer.display.ValueRef;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.util.Timer;

/**
 * The controller that directs the state of an overlay for panning an image.
 * 
 * 
 */
public class HotEdgesLayer
{
    private final ActionGroup<ImageSize> source;
    private final Timer timer;

    public HotEdgesLayer( ActionGroup<ImageSize> source,
                          Timer timer )
    {
        this.source = source;
        this.timer = timer;
    }

    public ActionResult createLayer( Page page )
    {
        ButtonFactory factory = new ButtonFactory();

        // The pair starts as the ORIGIN instances themselves, which the overlay compares by
        // identity to mean "no pivot".
        ValueRef<Pair<MediaOrigin, MediaOrigin>> ref = factory.track( new MutableValue<Pair<MediaOrigin, MediaOrigin>>( new Pair<MediaOrigin, MediaOrigin>( MediaOrigin.ORIGIN,
                                                                                                                                                        MediaOrigin.ORIGIN ) ) );

        // This single viewport object gives the controller and the overlay the same notion of the
        // active window.
        ActiveViewport viewport = factory.track( new ActiveViewport( page.getWindowState() ) );
        factory.track( new HotEdgesController( page.getDisplayState(), viewport, ref, source, timer ) );

        // Both the overlay and the registration returned by addRenderer are tracked.
        factory.track( page.addRenderer( factory.track( new HotEdgesOverlay( ref,
                                                                        viewport,
                                                                        page.getDisplayState(),
                                                                        timer ) ) ) );

        return factory;
    }
}
