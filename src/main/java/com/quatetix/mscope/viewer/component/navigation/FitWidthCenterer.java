package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.Action2;
import viewer.display.ImageRendererBase;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;

/**
 * Initial view "top" for documents: the page fitted to the width of the display and scrolled to its top (the
 * centre is moved to the top edge, the navigation keeps the page inside the display).
 */
class FitWidthCenterer extends ImageRendererBase<InitialViewPolicy> implements InitialViewPolicy
{
    private static final RelativeLocation TOP = new RelativeLocation(0.5, 0);

    private final Action2 fitWidth;
    private final ActionGroup<RelativeLocation> centerTo;

    /**
     * @param fitWidth the action that fits the width
     * @param centerTo the action that moves the centre of the display to a location of the image
     */
    FitWidthCenterer(Action2 fitWidth, ActionGroup<RelativeLocation> centerTo)
    {
        this.fitWidth = fitWidth;
        this.centerTo = centerTo;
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
        return fitWidth.isEnabled("system") && centerTo.isEnabled("system");
    }

    @Override
    public Lifespan getLifespan()
    {
        return Lifespan.USE_FOREVER;
    }

    @Override
    public String getName()
    {
        return "top";
    }

    @Override
    public void apply()
    {
        fitWidth.perform("system");
        centerTo.perform(TOP, "system");
    }

    @Override
    public void reset()
    {
        destroy();
    }
}
