package com.quatetix.mscope.viewer.component.navigation.tool;

import viewer.display.ActionContext;
import viewer.display.ActionContextImpl;
import viewer.display.ActionGroupImpl;
import viewer.display.ActionGroupSource;
import viewer.display.ActionItem;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.HideActionView;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowHost;

/**
 * The set of control actions available on the navigation tool window
 */
public enum NavigationToolAction
{
    TOGGLE,
    HIDE;

    public static final ActionContext<NavigationToolAction> toggleAction =
        new ActionContextImpl<NavigationToolAction>(TOGGLE);

    public static final ActionContext<NavigationToolAction> hideAction =
        new ActionContextImpl<NavigationToolAction>(HIDE);

    public static final ActionGroupSource<NavigationToolAction> actionGroup =
        new ActionGroupImpl<NavigationToolAction>(
            Destroyable.NONE,
            new ActionItem<NavigationToolAction>(toggleAction),
            new ActionItem<NavigationToolAction>(hideAction)
                );

    static ActionGroupImpl<NavigationToolAction> createActionGroup(WindowHost host)
    {
        return new ActionGroupImpl<NavigationToolAction>(
            Destroyable.NONE,
            new ActionView<NavigationToolAction>(toggleAction, host),
            new HideActionView<NavigationToolAction>(hideAction, host)
        );
    }
}
