package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.annotation.Annotation;

/**
 * Keeps the annotation selection in step with the frame shown: when another frame of a stack is shown, the
 * selected annotation is deselected unless it is shown on that frame too (a frame bound of -1 is open).
 */
public class AnnotationSelectionSync implements Destroyable {

    private final ObservableValue<Integer> frames;
    private final ObservableValue<AnnotationModel> selection;

    private final ValueListener<Integer> frameListener = new ValueListener<Integer>() {
        @Override
        public void valueChanged(ObservableValue<Integer> source, Integer frame) {
            sync(frame);
        }
    };

    /**
     * @param frames the frame index shown
     * @param selection the selected annotation (null for none)
     */
    public AnnotationSelectionSync(ObservableValue<Integer> frames, ObservableValue<AnnotationModel> selection) {
        this.frames = frames;
        this.selection = selection;
        frames.addListener(frameListener);
    }

    private void sync(Integer frame) {
        AnnotationModel selected = selection.getValue();
        if (selected != null && selected.isSelected() && frame != null
            && !isOnFrame(selected.getAnnotation(), frame.intValue())) {
            selected.setSelected(false);
        }
    }

    /**
     * @return whether the annotation is shown on the frame
     */
    static boolean isOnFrame(Annotation annotation, int frame) {
        int first = annotation.getFirstFrame();
        int last = annotation.getLastFrame();
        return (first < 0 || frame >= first) && (last < 0 || frame <= last);
    }

    @Override
    public void destroy() {
        frames.removeListener(frameListener);
    }
}
