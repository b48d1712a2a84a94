package com.quatetix.mscope.viewer.context.application.impl;

import com.quatetix.mscope.common.ActionResult;

import java.awt.Component;

/**
 * Shows components in tabs beside the viewer (the media gallery ...).
 */
public interface TabHost {

    /**
     * Adds a tab with the component under the key.
     *
     * @return removes the tab again
     */
    ActionResult addTab(String key, Component component);
}
