package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import com.quatetix.mscope.common.Destroyable;

/**
 * A sidebar with section buttons, shown beside the viewports.
 */
public interface AbstractSidebar extends SidebarView, SidebarContent, Destroyable {
}
