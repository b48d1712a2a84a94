/*
 * Decides whether an annotation model is shown on the current slide, and tells its listeners to
 * run the filter again whenever the displayed slide changes. An annotation must first be visible
 * in the display context. For a composite media set, its first and last frame are then checked
 * against the current frame index of the displayed slide. NO_ANNOTATIONS hides everything and
 * ignores listeners, and destroy detaches the filter from the slide subject.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ChangeListener3;
import viewer.display.Filter;
import viewer.display.ImageRendererBase;
import viewer.display.MediaSetHolder;
import viewer.display.ObservableValue;
import viewer.display.Page;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.Converter;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

public class AnnotationFrameFilter extends ImageRendererBase<Filter<AnnotationModel, Boolean>> implements Filter<AnnotationModel, Boolean>, Converter<AnnotationModel, Boolean> {
    public static final Filter<AnnotationModel, Boolean> NO_ANNOTATIONS = new Filter<AnnotationModel, Boolean>() {
        @Override
        public Boolean isVisible(final AnnotationModel source) {
            return Boolean.FALSE;
        }

        @Override
        public void addListener(final ChangeListener3<Filter<AnnotationModel, Boolean>> listener) {
        }

        @Override
        public void removeListener(final ChangeListener3<Filter<AnnotationModel, Boolean>> listener) {
        }
    };

    private final Page displayContext;

    private final ValueSource2<MediaSetItem> mediaSetSource;

    private final ObservableValue<DisplayedSlideDescription> slideSubject;

    private final ValueSource2<MediaSetHolder> positionSource;

    /**
     * Any slide change can change which frame range applies, so the whole filter reports itself as
     * changed rather than naming one annotation.
     */
    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(final ObservableValue<DisplayedSlideDescription> target, final DisplayedSlideDescription value) {
            AnnotationFrameFilter.this.notifyListeners(AnnotationFrameFilter.this);
        }
    };

    public AnnotationFrameFilter(
            final Page displayContext,
            final ValueSource2<MediaSetItem> mediaSetSource,
            final ObservableValue<DisplayedSlideDescription> slideSubject,
            final ValueSource2<MediaSetHolder> positionSource) {

        this.displayContext = displayContext;
        this.mediaSetSource = mediaSetSource;
        this.slideSubject = slideSubject;
        this.positionSource = positionSource;

        // The listener is attached in the constructor, so destroy must be called to detach it from
        // the slide subject.
        slideSubject.addListener(slideListener);
    }

    @Override
    public void destroy() {
        try {
            slideSubject.removeListener(slideListener);
            slideListener = null;
        } finally {
            super.destroy();
        }
    }

    @Override
    public Boolean isVisible(final AnnotationModel source) {
        if (source == null || !source.isVisible(displayContext)) {
            return false;
        }

        final MediaSetItem collection = mediaSetSource.getValue();

        final long firstFrame = source.getAnnotation().getFirstFrame();
        final long lastFrame = source.getAnnotation().getLastFrame();
        // A negative bound is open on that side, and both bounds negative means the annotation
        // shows on every slide.
        if (!collection.isComposite() || (firstFrame < 0 && lastFrame < 0)) {
            // if it's not a group or the annotation is visible on all the slides, then it should be visible on the current slide
            return true;
        } else {
            // Finds the current frame index by looking up the displayed slide's media identifier
            // in the position state.
            final int position = positionSource.getValue().getEntry(slideSubject.getValue().getPresentation().getMediaIdentifier()).getFrameIndex();
            // Example: with first 2 and last -1, frame 5 is visible and frame 1 is hidden. With
            // first 2 and last 4, frame 4 is visible and frame 5 is hidden.
            return (firstFrame < 0 || position >= firstFrame) && (lastFrame < 0 || position <= lastFrame);
        }
    }

    @Override
    public Boolean convert(final AnnotationModel target) {
        // The Converter view gives the same answer as isVisible.
        return isVisible(target);
    }
}
