/*
 * Supplies the help feature as a viewer component: createComponent builds a HelpComponentPanel,
 * which loads a HelpView in the user's base language and shows it in a titled window registered as
 * "help". That one title window is the target of an action view bound to F1, a hide view inside
 * the window and a toggle control registered with the context. Everything the panel creates or
 * gets back from the context goes through the inherited manage call.
 */
package com.quatetix.mscope.viewer.component.help;

import viewer.display.ActionContext;
import viewer.display.ActionContextImpl;
import viewer.display.Messages;
import viewer.display.ViewerContext;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.view.HideActionView;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.ToggleControl;
import com.quatetix.mscope.commonviewer.common.view.windows.TitleWindow;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowBase;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.EmptyComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The help component. Shows the help view in a titled window that is toggled
 * with F1 and closed with the hide action.
 */
public class HelpComponent extends ComponentBase {

    private static enum HelpAction {
        TOGGLE,
        HIDE

    }

    private static final ActionContext<HelpAction> toggleAction = new ActionContextImpl<HelpAction>(HelpAction.TOGGLE);
    private static final ActionContext<HelpAction> hideAction = new ActionContextImpl<HelpAction>(HelpAction.HIDE);

    public HelpComponent() {
    }

    public EmptyComponent createView(ViewerContext context) {
        return new HelpComponentPanel(context, this);
    }

    @Override
    public String getName() {
        return "help";
    }

    /**
     * Reduces the selection source's language tag to its primary part, which HelpView uses as the
     * page name: "fr-CA" gives "fr", "de" stays "de", and an empty value gives "en".
     */
    private static String getLanguage(ViewerContext context) {
        final String lang = context.getSelectionSource().getLanguage();
        if (TextUtils.isEmpty(lang)) {
            return "en";
        }
        else if (lang.contains("-")) {
            return lang.substring(0, lang.indexOf("-"));
        }
        return lang;
    }
    
    @Override
    public ViewerComponent createComponent(ViewerContext viewerContext) {
      return createView(viewerContext);
    }

    public static class HelpComponentPanel extends EmptyComponent {

        private final HelpView helpView;
        private final ActionView<HelpAction> actionPanel;
        /**
         * Field initializers run after super(creator) returns but before the constructor body, so
         * the title window already exists when the body hands it to the views below.
         */
        private final WindowBase titleWindow = manage(new TitleWindow(Messages.get("view.help.title")));

        public HelpComponentPanel(ViewerContext context, ComponentFactory creator) {
            super(creator);
            helpView = manage(new HelpView(getLanguage(context)));
            actionPanel = manage(new ActionView<HelpAction>(HelpComponent.toggleAction, titleWindow));
            manage(context.showWindow("help", helpView, titleWindow,
                    manage(new HideActionView<HelpAction>(HelpComponent.hideAction, titleWindow))));
            // F1 with no modifiers is routed to the action view that holds the toggle action.
            manage(context.bindKeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                    actionPanel));
            manage(context.registerToggleAction("help", actionPanel,
                            manage(new ToggleControl(titleWindow))));
        }
    }
}

//kate: tab-width 4; indent-width 4; indent-mode normal
