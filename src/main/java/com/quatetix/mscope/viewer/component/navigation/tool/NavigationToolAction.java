/*
 * Defines the two control actions of the navigation tool window, toggle and hide, and wraps each
 * in a shared static action context. actionGroup groups plain entries for those contexts, while
 * createActionGroup binds the same contexts to views on a given host window. Callers look actions
 * up by context, so the same static contexts work with either set.
 */
package com.quatetix.mscope.viewer.component.navigation.tool;

import viewer.display.ActionContext;
import viewer.display.ActionContextImpl;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.HideActionView;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowBase;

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

    public static final ActionSet<NavigationToolAction> actionGroup =
        new ActionSet<NavigationToolAction>(
            Destroyable.NONE,
            new ActionEntry<NavigationToolAction>(toggleAction),
            new ActionEntry<NavigationToolAction>(hideAction)
                );

    /**
     * Each call builds a new set whose toggle and hide views act on the given host. The caller
     * owns the returned set; NavigationToolProvider destroys it in its own destroy().
     */
    static ActionSet<NavigationToolAction> createActionGroup(WindowBase host)
    {
        return new ActionSet<NavigationToolAction>(
            Destroyable.NONE,
            new ActionView<NavigationToolAction>(toggleAction, host),
            new HideActionView<NavigationToolAction>(hideAction, host)
        );
    }
}
