/*
 * Holds the style for new annotations. Until a style is supplied, callers get the shared default
 * annotation. After updateAnnotation they get a private draft holding the copied style, and each
 * update notifies model listeners.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationModels;
import viewer.display.BaseModel;
import viewer.display.Resettable;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationConstants;

public class AnnotationDraft extends BaseModel implements Resettable {
    public static final Annotation DEFAULT_ANNOTATION = new Annotation();
    static {
        DEFAULT_ANNOTATION.setLineColor(AnnotationConstants.DEFAULT_LINE_COLOR);
    }

    private final Annotation draft = new Annotation();

    /**
     * Volatile, so a thread that calls getAnnotation sees the switch from the default to the draft
     * made on another thread.
     */
    private volatile boolean customized = false;

    public AnnotationDraft() {
        draft.setLineColor(AnnotationConstants.DEFAULT_LINE_COLOR);
    }

    public Annotation getAnnotation() {
        return customized ? draft : DEFAULT_ANNOTATION;
    }

    public void updateAnnotation(final Annotation source) {
        if (source != null) {
            // The style is copied for the source's own shape type, so the source's shape must not
            // be null.
            AnnotationModels.copyStyle(draft, source, source.getShape().getShapeType());
            customized = true;
            notifyChanged();
        }
    }

    @Override
    public void reset() {
        // This goes through updateAnnotation, so customized becomes true: afterwards getAnnotation
        // returns the draft holding the default style, not the shared default instance.
        updateAnnotation(DEFAULT_ANNOTATION);
    }
}
