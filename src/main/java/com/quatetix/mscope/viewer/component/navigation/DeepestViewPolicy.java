/*
 * An initial view policy that always reports itself active, applicable and matching, with a
 * USE_FOREVER lifespan. apply asks SlideLevelUtils for the viewport that fits the current viewport
 * size to the displayed slide's format, and performs it on the action group with the "system" tag.
 * reset destroys the policy rather than restoring any state.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.SlideLevelUtils;
import viewer.display.SlideViewport;
import viewer.display.ImageRendererBase;
import viewer.display.ObservableValue;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;

class DeepestViewPolicy
    extends ImageRendererBase<InitialViewPolicy>
    implements InitialViewPolicy
{
    private final ObservableValue<DisplayedSlideDescription> slides;
    private final ObservableValue<com.quatetix.mscope.common.media.ImageSize> viewport;
    private final ActionGroup<SlideViewport>
        actionSink;

    DeepestViewPolicy(ObservableValue<DisplayedSlideDescription> slides,
                      ObservableValue<com.quatetix.mscope.common.media.ImageSize> viewport,
                      ActionGroup<SlideViewport> actionSink)
    {
        this.slides = slides;
        this.viewport = viewport;
        this.actionSink = actionSink;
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
        return true;
    }

    @Override
    public Lifespan getLifespan()
    {
        return Lifespan.USE_FOREVER;
    }

    @Override
    public String getName()
    {
        return "deepest";
    }

    @Override
    public void apply()
    {
        // The local variable shadows the field of the same name, so the field is reached as
        // this.viewport. Both observables are read at call time.
        final SlideViewport viewport =
            SlideLevelUtils.viewportForSize(
                this.viewport.get(), slides.get().getFormat());

        actionSink.perform(
            viewport, "system");
    }

    @Override
    public void reset()
    {
        // Resetting ends the policy through the destroy it inherits from ImageRendererBase.
        destroy();
    }
}
