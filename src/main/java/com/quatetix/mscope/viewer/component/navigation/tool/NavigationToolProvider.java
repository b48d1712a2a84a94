/*
 * Builds the navigation tool panel and registers it with the viewer. The constructor creates one
 * tool window with localized title and tooltip and binds the toggle and hide actions to it.
 * createTool then creates the navigation view, its buttons, zoom glue and history buttons, shows
 * the view in that window and registers the toggle action and an F12 key binding. Each object it
 * creates or registers passes through factory.track, and the factory is returned as the result.
 * The window and action set are shared by all createTool calls and are released only by destroy().
 */
package com.quatetix.mscope.viewer.component.navigation.tool;

import viewer.display.ActionSet;
import viewer.display.ViewerContext;
import viewer.display.Messages;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.ToggleControl;
import com.quatetix.mscope.commonviewer.common.view.View;
import com.quatetix.mscope.commonviewer.common.view.buttons.ButtonProvider;
import com.quatetix.mscope.commonviewer.common.view.windows.ToolWindow;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomControl;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * An NavigationToolProvider is responsible for providing the controls for the Navigation-tool panel
 */
public class NavigationToolProvider implements Destroyable
{
    private final ZoomControl zoomControl;
    private final View primaryView;
    private final View secondaryView;
    private final ButtonProvider buttonBuilder;
    private final ToolWindow toolWindow;

    private final ActionSet<NavigationToolAction> toolActions;

    public NavigationToolProvider(final ZoomControl zoomControl,
                                  final View primaryView,
                                  final View secondaryView,
                                  final ButtonProvider buttonBuilder)
    {
        this.zoomControl = zoomControl;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.buttonBuilder = buttonBuilder;

        // One window per provider, so repeated createTool calls all show their view in this same
        // window.
        toolWindow = new ToolWindow(
            Messages.get("viewer.views.tools.zoom.control", new Object[0]),
            Messages.get("viewer.views.tools.zoom.control.tooltip", new Object[0])
        );
        // The toggle and hide views are bound to toolWindow, so those actions act on this window.
        toolActions = NavigationToolAction.createActionGroup(toolWindow);
    }

    @Override
    public void destroy()
    {
        // The actions are destroyed first, while the window they were built over still exists.
        toolActions.destroy();
        toolWindow.destroy();
    }

    public ActionResult createTool(final ViewerContext context,
                                    final ActionSet<NavigationAction> actions)
    {
        // Collects every object created or registered below through track(), so all of them travel
        // together in the returned result.
        final ButtonFactory factory = new ButtonFactory();

        // add a navigation tool view to the factory
        final NavigationToolView view = factory.track(new NavigationToolView(zoomControl.getModel(), primaryView.getComponent(), secondaryView.getComponent()));

        // The window's active state is taken from the selection source's navigation visibility
        // before the window is shown.
        toolWindow.setActive(context.getSelectionSource().isNavigationVisible());

        // add button builder button to factory
        factory.track(buttonBuilder.createButtons(view));

        // add any glue necessary
        factory.track(zoomControl.attach(view));

        // add back button view with an associated callback.
        factory.track(view.createButton(
            "historybackward",
            actions.getAction(NavigationAction.HISTORY_BACKWARDS_ACTION),
            500,
            500
        ));

        // add foward button view
        factory.track(view.createButton(
            "historyforward",
            actions.getAction(NavigationAction.HISTORY_FORWARDS_ACTION),
            500,
            500
        ));

        // register the view in the tool window together with the hide action
        factory.track(
            context.showWindow(
                "navigationTool",
                view,
                toolWindow,
                toolActions.getAction(NavigationToolAction.hideAction)
            )
        );

        // register the toggle action of the tool window
        factory.track(
            context.registerToggleAction(
                "navigationTool",
                toolActions.getAction(NavigationToolAction.toggleAction),
                factory.track(new ToggleControl(toolWindow))
            )
        );

        // F12 with no modifiers (0) triggers the same toggle action as the registered toggle
        // control.
        factory.track(
            context.bindKeyAction(
                KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0),
                toolActions.getAction(NavigationToolAction.toggleAction)
            )
        );

        return factory;
    }
}
