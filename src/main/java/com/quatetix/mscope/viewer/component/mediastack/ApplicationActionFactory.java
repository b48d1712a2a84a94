package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.ActionSet;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowBase;

/**
 * Makes the viewer-wide actions of the media stack.
 */
final class ApplicationActionFactory {

    private ApplicationActionFactory() {
    }

    /**
     * @param window the stack window
     * @return the action that opens and closes the stack window
     */
    @SuppressWarnings("unchecked")
    static ActionSet<MediaStackApplicationAction> create(WindowBase window) {
        final ActionView<MediaStackApplicationAction> toggle =
            new ActionView<MediaStackApplicationAction>(MediaStackApplicationAction.WINDOW_ACTION, window);
        return new ActionSet<MediaStackApplicationAction>(new Destroyable() {
            @Override
            public void destroy() {
                toggle.destroy();
            }
        }, toggle);
    }
}
