package com.quatetix.mscope.viewer.component.navigation.zoom;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.component.navigation.tool.NavigationToolView;

import javax.swing.JComponent;

/**
 * The zoom part of the navigation tool.
 */
public interface ZoomControl
{
    /**
     * @return the zoom control shown in the tool (slider and magnification field)
     */
    JComponent getModel();

    /**
     * Adds the zoom buttons of the control to the tool.
     *
     * @param view the navigation tool
     * @return removes them
     */
    ActionResult attach(NavigationToolView view);
}
