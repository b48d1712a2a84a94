/*
 * Defines the set of annotation models shown on one annotation layer, with ordered insertion and
 * removal, lookup by id, selection per display context, observer registration, a state source and
 * queries about each model's place among group models. DefaultAnnotationModelCollection holds the
 * models, SwitchableAnnotationModelCollection forwards to whichever collection is active, and the
 * provider's empty collection stands in when none is.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ImageDisplayContext;
import viewer.display.AnnotationLayer;
import viewer.display.StateSource;

import java.util.Observer;

public abstract interface AnnotationModelCollection extends Iterable<AnnotationModel>
{
    public abstract AnnotationLayer getViewContext();

    public abstract AnnotationModel getById(int id);

    public abstract void add(AnnotationModel model);

    public abstract void insert(int index, AnnotationModel model);

    public abstract void remove(AnnotationModel model);

    public abstract void addAll(Iterable<AnnotationModel> models);

    public abstract AnnotationModel getSelected(ImageDisplayContext displayContext);

    public abstract void select(AnnotationModel model, ImageDisplayContext displayContext);

    public abstract void addObserver(Observer observer);

    public abstract void deleteObserver(Observer observer);

    public abstract boolean hasSelection();

    public abstract StateSource<AnnotationStateParameter> getState();

    public abstract int indexOf(AnnotationModel model);

    public abstract boolean isEmpty();

    public abstract boolean isFirst(AnnotationModel annotationModel);

    public abstract boolean isLast(AnnotationModel annotationModel);

    public abstract AnnotationModel getPreviousModel(AnnotationModel annotationModel);
}
