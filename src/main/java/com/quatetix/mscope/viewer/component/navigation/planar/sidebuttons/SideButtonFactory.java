/*
 * Builds a four-way set of navigation buttons for a page. Each of the four SideButtons is tied to
 * one compass edge, the matching up, down, left or right navigation action and an image key, and
 * is added as an overlay at that edge. A renderer is added on top. All four buttons and the
 * renderer receive the same SideButtonHandler. Every button, every overlay registration and the
 * renderer registration is passed to a single ButtonFactory, which is returned, so the caller
 * holds one result covering everything created here.
 */
package com.quatetix.mscope.viewer.component.navigation.planar.sidebuttons;

import viewer.display.ActionLookup;
import viewer.display.Page;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;

public class SideButtonFactory
{
    /**
     * Supplies the action each button triggers; the lookup runs again on every createSideButtons
     * call.
     */
    private ActionLookup<NavigationAction> actions;

    public SideButtonFactory(ActionLookup<NavigationAction> actions)
    {
        this.actions = actions;
    }

    public ActionResult createSideButtons(Page page)
    {
        ButtonFactory factory = new ButtonFactory();
        // One handler instance is shared by the four buttons and the overlay renderer below, so
        // all of them act on the same handler.
        SideButtonHandler handler = factory.track(new SideButtonHandler());

        factory.track(
            page.addOverlay(
                "navigation-north",
                factory.track(new SideButton(Position.NORTH, actions.lookup(NavigationAction.UP_ACTION), "config.img.control.up", handler)),
                OverlayComponentPosition.N,
                InteractiveImageDisplayContext.VisibilityOption.SHOW_ON_AT_CORNER
            )
        );

        factory.track(
            page.addOverlay(
                "navigation-south",
                factory.track(new SideButton(Position.SOUTH, actions.lookup(NavigationAction.DOWN_ACTION), "config.img.control.down", handler)),
                OverlayComponentPosition.S,
                InteractiveImageDisplayContext.VisibilityOption.SHOW_ON_AT_CORNER
            )
        );

        factory.track(
            page.addOverlay(
                "navigation-west",
                factory.track(new SideButton(Position.WEST, actions.lookup(NavigationAction.LEFT_ACTION), "config.img.control.left", handler)),
                OverlayComponentPosition.W,
                InteractiveImageDisplayContext.VisibilityOption.SHOW_ON_AT_CORNER
            )
        );

        factory.track(
            page.addOverlay(
                "navigation-east",
                factory.track(new SideButton(Position.EAST, actions.lookup(NavigationAction.RIGHT_ACTION), "config.img.control.right", handler)),
                OverlayComponentPosition.E,
                InteractiveImageDisplayContext.VisibilityOption.SHOW_ON_AT_CORNER
            )
        );

        factory.track(page.addRenderer(new NavigationButtonsOverlay(handler)));

        return factory;
    }
}
