package com.quatetix.mscope.commonviewer.common.view.buttons;

import com.quatetix.mscope.common.ActionResult;

/**
 * A feature's set of buttons, added to a toolbar on request.
 */
public interface ButtonProvider {

    /**
     * Adds the buttons to the toolbar.
     *
     * @return removes them again
     */
    ActionResult createButtons(ToolBarListener listener);
}
