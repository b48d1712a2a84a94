package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.Messages;

import com.quatetix.mscope.commonviewer.common.view.windows.ToolWindow;

/**
 * The stack window of the viewer: a tool window that shows and steps through the stack of the active display.
 */
class ViewerComponent extends ToolWindow {

    ViewerComponent() {
        super(Messages.get("viewer.views.tools.stack.title"), Messages.get("viewer.views.tools.stack.tooltip"));
    }
}
