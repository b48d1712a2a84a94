/*
 * Tracks which model the collection has selected for one display context and exposes it as its
 * value. It observes the collection and, on any event, re-reads the selection, notifying its own
 * listeners only when the selected model is a different object.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.BaseModel;
import viewer.display.ImageDisplayContext;

import java.util.Observable;
import java.util.Observer;

public class AnnotationModelHolder
        extends BaseModel
        implements Observer
{
    private final AnnotationModelCollection collection;
    private final ImageDisplayContext key;
    private AnnotationModel model;

    public AnnotationModelHolder(AnnotationModelCollection collection, ImageDisplayContext key)
    {
        this.collection = collection;
        this.key = key;
        // Read once at construction so getModel is correct before the first collection event
        // arrives.
        this.model = collection.getSelected(key);
        collection.addObserver(this);
    }

    public void destroy()
    {
        try {
            // Without this, the collection keeps calling update on a destroyed holder.
            this.collection.deleteObserver(this);
        } finally {
            super.destroy();
        }
    }

    public AnnotationModel getModel()
    {
        return this.model;
    }

    public void update(Observable observable, Object arg)
    {
        AnnotationModel newModel = this.collection.getSelected(this.key);
        // Identity comparison: edits to the same model don't count, only a switch to another model
        // or to null.
        if (newModel != this.model) {
            this.model = newModel;
            notifyChanged();
        }
    }

    public Object getValue()
    {
        return getModel();
    }
}
