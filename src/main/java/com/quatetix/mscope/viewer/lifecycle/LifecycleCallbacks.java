/*
 * Declares the callbacks a lifecycle participant supplies: a run action, message handling for a
 * path, an enabled flag, and building a view for a sidebar choice.
 */
package com.quatetix.mscope.viewer.lifecycle;

import viewer.display.Choice;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

public interface LifecycleCallbacks {
    void run();
    void handleMessage(String path);
    boolean isEnabled();
    ActionResult createView(Choice action, SidebarComponent sidebarComponent);
}
