package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import com.quatetix.mscope.common.ActionResult;

/**
 * A sidebar to which sections are added by key (the key of the sidebar item that selects them).
 */
public interface SidebarView {

    /**
     * Adds the section; {@link SidebarComponent#NONE} and components with the {@link EmptyView} are not shown.
     *
     * @return removes the section again
     */
    ActionResult addComponent(String key, SidebarComponent component);
}
