/*
 * A toggle labelled as annotations whose active flag follows
 * AnnotationFeature.hasLockedModelFilter on the model, re-evaluated whenever the model notifies
 * its observers.
 */
package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.ToggleChoice;
import viewer.display.Messages;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.util.Observable;
import java.util.Observer;

class AnnotationsObserver extends ToggleChoice implements Observer {

    private final AnnotationModelCollection model;

    AnnotationsObserver(AnnotationModelCollection model) {
        super("annotations", Messages.get("view.annotation.label.annotations", new Object[0]));
        this.model = model;
        this.model.addObserver(this);
    }

    @Override
    public void destroy() {
        // The finally block makes the parent's destroy run even if unregistering throws.
        try {
            model.deleteObserver(this);
        } finally {
            super.destroy();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The notification argument is ignored; the flag is recomputed from the whole model on
        // each change.
        setActive(AnnotationFeature.hasLockedModelFilter.accepts(model));
    }
}
