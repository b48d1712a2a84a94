package com.quatetix.mscope.viewer.component.annotations.view;

import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.common.media.annotation.TextPosition;

import javax.swing.DefaultComboBoxModel;

/**
 * The label positions offered for the edited annotation: all positions for a shape with a label (none for a
 * group), with the annotation's position selected.
 */
@SuppressWarnings("serial")
class TextPositionComboBoxModel extends DefaultComboBoxModel<TextPosition> {

    /**
     * Offers the positions of the shape and selects the stored one.
     *
     * @param shape the shape of the edited annotation
     * @param titlePlacement the stored position ({@link TextPosition#getPersistenceValue()})
     */
    void setShape(AnnotationShape shape, int titlePlacement) {
        removeAllElements();
        if (shape instanceof GroupShape) {
            return;
        }
        for (TextPosition position : TextPosition.values()) {
            addElement(position);
        }
        setSelectedItem(TextPosition.fromValue(titlePlacement));
    }

    /**
     * Offers no position (no annotation is edited).
     */
    void clear() {
        removeAllElements();
    }
}
