package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.ObservableValue;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * The state of a check box of the annotation form: whether the perimeter of the edited annotation is shown.
 */
class AnnotationFormViewClosure3 extends AnnotationPropertyValue {

    AnnotationFormViewClosure3(ObservableValue<AnnotationModel> edited) {
        super(edited);
    }

    @Override
    protected boolean read(Annotation annotation) {
        return annotation.isShowPerimeter();
    }
}
