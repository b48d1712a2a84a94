/*
 * Caches sub-image parameters for each slide and starts loading a slide's sub-images as soon as
 * its cache entry is created. loadSlide lets the parent cache create the reference, then passes
 * that reference's state to a SubImageLoader built from the name, the failure handler and the load
 * and callback executors. Results are stored back through applyResult.
 */
package com.quatetix.mscope.viewer.component.subimages;

import viewer.display.ActionExecutor;
import viewer.display.AnnotationLayer;
import viewer.display.CacheReference;
import viewer.display.ParameterModel;
import viewer.display.BindingModel;
import viewer.display.ParameterizedCache;
import viewer.display.StateSource;
import viewer.display.SubImageLoader;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * Caches the sub-image parameters per displayed slide and loads the sub-images through a {@link SubImageLoader}.
 */
public class SubImageCache extends ParameterizedCache<DisplayedSlideDescription, ParameterModel<SubImagesParameter>, SubImagesParameter> {
    private final SubImageLoader loader;

    public SubImageCache(final String name,
                         final FailureHandler loadFailureHandler,
                         final ActionExecutor loadExecutor,
                         final ActionExecutor callbackExecutor) {
        super(SubImagesParameter.DESCRIPTOR);
        // The name, the failure handler and both executors go only to the loader; the cache itself
        // keeps only the descriptor passed to super.
        loader = new SubImageLoader(name, loadFailureHandler, loadExecutor, callbackExecutor);
    }

    @Override
    protected AnnotationLayer getSlideCacheKey(final DisplayedSlideDescription description) {
        // Slides are keyed by their presentation, so descriptions that share a presentation share
        // one cache entry.
        return description.getPresentation();
    }

    @Override
    protected void applyResult(final CacheReference reference) {
        // Every result is stored as given, with no filtering.
        store(reference);
    }

    @Override
    public CacheReference<DisplayedSlideDescription, BindingModel<SubImagesParameter>, ParameterModel<SubImagesParameter>,
                          StateSource<SubImagesParameter>> loadSlide(final DisplayedSlideDescription description) {
        final CacheReference<DisplayedSlideDescription, BindingModel<SubImagesParameter>, ParameterModel<SubImagesParameter>,
                             StateSource<SubImagesParameter>> reference = super.loadSlide(description);
        // Loading starts only after the parent has created the reference, so the loader is given
        // that reference's state to fill.
        loader.load(reference.getState(), description);
        return reference;
    }
}
