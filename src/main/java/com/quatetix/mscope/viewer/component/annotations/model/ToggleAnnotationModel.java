/*
 * Models an annotation that can be shown and flagged but never edited. Placing it only makes it
 * visible. The flag lives on this model, and changing it fires a change event.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;
import viewer.display.ImageDisplayContext;

import com.quatetix.mscope.common.media.RelativeLocation;

public class ToggleAnnotationModel extends AnnotationModel {
    // todo: move the flagged property to Annotation
    private boolean flagged = false;

    public ToggleAnnotationModel(final AnnotationLayer layer, final ImageLayout format) {
        super(layer, format);
    }

    @Override
    public void placeAt(final RelativeLocation center, final ImageDisplayContext displayContext) {
        setVisible(true, displayContext);
        fireEvent("ANNOTATION_CHANGED");
    }

    @Override
    public boolean canEdit() {
        // Always false, so this annotation is never editable, whatever the allowed actions.
        return false;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(final boolean value) {
        // The event fires only when the value actually changes, so setting the same value twice
        // sends no second event.
        if (flagged != value) {
            flagged = value;
            fireEvent("ANNOTATION_CHANGED");
        }
    }
}
