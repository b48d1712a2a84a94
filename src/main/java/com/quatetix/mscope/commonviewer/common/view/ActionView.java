package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;

/**
 * The action that shows a hidden view (window, sidebar, panel) and hides a shown one.
 *
 * @param <A> the enum of the actions of a component
 */
public class ActionView<A> extends ActionBase<A> {

    public ActionView(ActionContext<A> context, final ViewElement view, ActionModifier... modifiers) {
        super(context, new ActionFactoryProvider() {
            @Override
            public Action2 createAction(String actionName) {
                return new Action2() {
                    @Override
                    public void run() {
                        view.setActive(!view.isActive());
                    }
                };
            }
        }, modifiers);
    }
}
