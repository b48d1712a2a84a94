package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.Action2;
import viewer.display.ImageRendererBase;

import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;

/**
 * Initial view that fits the image into the display (named "slide": the whole image; "width": its width), chosen
 * by name from the configured policies of the display; it performs its zoom action once that is enabled.
 */
class ZoomToFitHandler extends ImageRendererBase<InitialViewPolicy> implements InitialViewPolicy
{
    private final String name;
    private final Action2 zoomToFit;

    /**
     * @param name the name of the policy
     * @param zoomToFit the zoom action that fits the image
     */
    ZoomToFitHandler(String name, Action2 zoomToFit)
    {
        this.name = name;
        this.zoomToFit = zoomToFit;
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

    /**
     * The zoom can be applied once the action is enabled (a slide is shown).
     */
    @Override
    public boolean matches()
    {
        return zoomToFit.isEnabled("system");
    }

    @Override
    public Lifespan getLifespan()
    {
        return Lifespan.USE_FOREVER;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void apply()
    {
        zoomToFit.perform("system");
    }

    @Override
    public void reset()
    {
        destroy();
    }
}
