package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.AnnotationLayer;
import viewer.display.MediaSetHolder;
import viewer.display.ObservableValue;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSet;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * The frame index of the slide shown in a display: the frame of the shown media within its stack (0 for a media
 * that is not part of a stack). It follows the slide shown and the media set.
 */
class SlideIndexSource extends ValueHolder<Integer> {

    private final ObservableValue<DisplayedSlideDescription> slides;
    private final ObservableValue<MediaSetHolder> mediaSets;

    private final ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription slide) {
            refresh();
        }
    };

    private final ValueListener<MediaSetHolder> mediaSetListener = new ValueListener<MediaSetHolder>() {
        @Override
        public void valueChanged(ObservableValue<MediaSetHolder> source, MediaSetHolder holder) {
            refresh();
        }
    };

    /**
     * @param slides the slide shown
     * @param mediaSets the media set of the viewer
     */
    SlideIndexSource(ObservableValue<DisplayedSlideDescription> slides, ObservableValue<MediaSetHolder> mediaSets) {
        super(Integer.valueOf(frameOf(slides.getValue(), mediaSets.getValue())));
        this.slides = slides;
        this.mediaSets = mediaSets;
        slides.addListener(slideListener);
        mediaSets.addListener(mediaSetListener);
    }

    private void refresh() {
        set(Integer.valueOf(frameOf(slides.getValue(), mediaSets.getValue())));
    }

    /**
     * @return the frame index of the shown media in its stack, 0 when it is not in a stack
     */
    static int frameOf(DisplayedSlideDescription slide, MediaSetHolder holder) {
        AnnotationLayer shown = slide.getPresentation();
        MediaIdentifier id = shown == null ? MediaIdentifier.EMPTY : shown.getMediaIdentifier();
        MediaSetItem item = slide.getMediaSet();
        if (item == null || item == MediaSetItem.EMPTY) {
            item = holder.getEntry(id);
        }
        if (item == null || !item.isComposite()) {
            return 0;
        }
        for (MediaSet frame : item.getChildren()) {
            if (id.equals(frame.getLayer().getMediaIdentifier())) {
                return frame.getFrameIndex();
            }
        }
        return 0;
    }

    @Override
    public void destroy() {
        slides.removeListener(slideListener);
        mediaSets.removeListener(mediaSetListener);
        super.destroy();
    }
}
