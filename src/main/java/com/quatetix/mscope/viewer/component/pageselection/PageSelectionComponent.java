/*
 * Registers a home action under the name "localviewerhome" whose only effect is to ask the page
 * change controller to show the welcome page. The factory builds a HomePage for each viewer
 * context. That view wraps a shared action context in an ActionBase and registers it with the
 * context.
 */
package com.quatetix.mscope.viewer.component.pageselection;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionFactoryProvider;
import viewer.display.ViewerContext;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.EmptyComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;

/**
 * ViewerComponent which registers the "localviewerhome" action; the action switches
 * to the welcome page.
 */
public class PageSelectionComponent extends ComponentBase {

    /**
     * One static context, keyed by the single HOME constant, is shared by every HomePage instance.
     */
    private static final ActionContext<PageSelectionAction> homeAction =
            new SimpleActionContext<PageSelectionAction>(PageSelectionAction.HOME);

    /**
     * Creates the view which registers the home action.
     *
     * @param context Context with which the home action is registered
     * @return The view holding the home action
     */
    public HomePage createHomePage(final ViewerContext context) {
        return new HomePage(context, this);
    }

    @Override
    public String getName() {
        return "localviewerhome";
    }

    @Override
    public ViewerComponent createComponent(final ViewerContext context) {
        return createHomePage(context);
    }

    public static class HomePage extends EmptyComponent {
        private final ActionBase<PageSelectionAction> homeActionHandler;

        public HomePage(final ViewerContext context, final ComponentFactory factory) {
            super(factory);
            // register returns the object it is given, as its use here shows, so the handler is
            // both kept in a field and handed to this component's register.
            homeActionHandler = register(new ActionBase<PageSelectionAction>(homeAction, new ActionFactoryProvider() {
                @Override
                public Action2 createAction(final String actionName) {
                    // The page switch happens inside createAction itself, each time an action is
                    // created; Action2.NONE is returned because nothing further is run.
                    PageChangeController.getInstance().showPage("WelcomePage");
                    return Action2.NONE;
                }
            }));
            // The registration returned by the context is passed to register as well, like the
            // handler.
            register(context.registerAction("localviewerhome", homeActionHandler));
        }
    }

    protected enum PageSelectionAction {
        HOME(),
    }
}
