package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.Action2;
import viewer.display.ImageRendererBase;

import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;

/**
 * Initial view "bottom": the image at its highest magnification.
 */
class ZoomToBottomHandler extends ImageRendererBase<InitialViewPolicy> implements InitialViewPolicy
{
    private final Action2 zoomToBottom;

    /**
     * @param zoomToBottom the action that zooms to the highest magnification
     */
    ZoomToBottomHandler(Action2 zoomToBottom)
    {
        this.zoomToBottom = zoomToBottom;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public boolean isApplicable()
    {
        return true;
    }

    @Override
    public boolean matches()
    {
        return zoomToBottom.isEnabled("system");
    }

    @Override
    public Lifespan getLifespan()
    {
        return Lifespan.USE_FOREVER;
    }

    @Override
    public String getName()
    {
        return "bottom";
    }

    @Override
    public void apply()
    {
        zoomToBottom.perform("system");
    }

    @Override
    public void reset()
    {
        destroy();
    }
}
