package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;

/**
 * The action that hides a view (the close button of a window).
 *
 * @param <A> the enum of the actions of a component
 */
public class HideActionView<A> extends ActionBase<A> {

    public HideActionView(ActionContext<A> context, final ViewElement view, ActionModifier... modifiers) {
        super(context, new ActionFactoryProvider() {
            @Override
            public Action2 createAction(String actionName) {
                return new Action2() {
                    @Override
                    public void run() {
                        view.setActive(false);
                    }
                };
            }
        }, modifiers);
    }
}
