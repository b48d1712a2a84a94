package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.ObservableValue;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.util.Observable;
import java.util.Observer;

/**
 * A boolean property of the annotation edited in the annotation form, kept up to date when another annotation is
 * edited or the edited one changes; false while no annotation is edited.
 */
abstract class AnnotationPropertyValue extends ValueHolder<Boolean> {

    private final ObservableValue<AnnotationModel> edited;
    private AnnotationModel followed;

    private final ValueListener<AnnotationModel> editedListener = new ValueListener<AnnotationModel>() {
        @Override
        public void valueChanged(ObservableValue<AnnotationModel> source, AnnotationModel model) {
            follow(model);
        }
    };

    private final Observer annotationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object event) {
            refresh();
        }
    };

    AnnotationPropertyValue(ObservableValue<AnnotationModel> edited) {
        super(Boolean.FALSE);
        this.edited = edited;
        edited.addListener(editedListener);
        follow(edited.getValue());
    }

    /**
     * @return the property of the annotation
     */
    protected abstract boolean read(Annotation annotation);

    private synchronized void follow(AnnotationModel model) {
        if (followed != null) {
            followed.deleteObserver(annotationObserver);
        }
        followed = model;
        if (model != null) {
            model.addObserver(annotationObserver);
        }
        refresh();
    }

    private void refresh() {
        AnnotationModel model = followed;
        set(Boolean.valueOf(model != null && model.getAnnotation() != null && read(model.getAnnotation())));
    }

    @Override
    public void destroy() {
        edited.removeListener(editedListener);
        follow(null);
        super.destroy();
    }
}
