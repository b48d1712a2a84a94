package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.Action2;

/**
 * Initial view "bottom": the image at its highest magnification.
 */
class ZoomToBottomHandler extends ZoomToFitHandler
{
    /**
     * @param zoomToBottom the action that zooms to the highest magnification
     */
    ZoomToBottomHandler(Action2 zoomToBottom)
    {
        super("bottom", zoomToBottom);
    }
}
