/*
 * Supplies annotation collections to the viewer's switching mechanism: one shared empty collection
 * and fresh SwitchableAnnotationModelCollection instances that start out pointing at it.
 * getCollection always hands back that single empty instance, while getSwitchable builds a new
 * switchable on every call.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ImageDisplayContext;
import viewer.display.AnnotationLayer;
import viewer.display.ConstantStateSource;
import viewer.display.StateSource;
import viewer.display.Switchable;
import viewer.display.SwitchableProvider;

import java.util.Collections;
import java.util.Iterator;
import java.util.Observer;

public class AnnotationModelCollectionProvider
        implements SwitchableProvider
{
    /**
     * Shared null-object collection: every mutator and observer method does nothing, iteration
     * yields no models, lookups and selection return null, and isEmpty reports true. Because it
     * ignores observers, a switchable resting on it never receives events from it.
     */
    public static final AnnotationModelCollection emptyCollection = new AnnotationModelCollection() {
        // Built once from AnnotationStateParameter.DEFAULT and never replaced, so getState returns
        // the same source on every call.
        private final StateSource<AnnotationStateParameter> stateSource = new ConstantStateSource(AnnotationStateParameter.DEFAULT);

        public AnnotationLayer getViewContext() {
            return AnnotationLayer.NONE;
        }

        public void add(AnnotationModel model)
        {
        }

        public void insert(int index, AnnotationModel model)
        {
        }

        public void addAll(Iterable<AnnotationModel> models)
        {
        }

        public void remove(AnnotationModel model)
        {
        }

        public int indexOf(AnnotationModel model)
        {
            // -1 matches what List.indexOf returns for a missing element.
            return -1;
        }

        public void addObserver(Observer o)
        {
        }

        public void deleteObserver(Observer o)
        {
        }

        public Iterator<AnnotationModel> iterator()
        {
            return Collections.<AnnotationModel>emptyList().iterator();
        }

        public AnnotationModel getSelected(ImageDisplayContext displayContext)
        {
            return null;
        }

        public void select(AnnotationModel model, ImageDisplayContext displayContext)
        {
        }

        public AnnotationModel getById(int id)
        {
            return null;
        }

        public boolean hasSelection()
        {
            return false;
        }

        public StateSource<AnnotationStateParameter> getState()
        {
            return this.stateSource;
        }

        public boolean isEmpty()
        {
            return true;
        }

        // The grouping queries answer false as well, since no model belongs here.
        public boolean isFirst(AnnotationModel model)
        {
            return false;
        }

        public boolean isLast(AnnotationModel model)
        {
            return false;
        }

        public AnnotationModel getPreviousModel(AnnotationModel model)
        {
            return null;
        }
    };

    public SwitchableAnnotationModelCollection createCollection()
    {
        // Each switchable starts on the shared empty collection until another collection is made
        // active.
        return new SwitchableAnnotationModelCollection(emptyCollection);
    }

    public AnnotationModelCollection getEmptyCollection() {
        return emptyCollection;
    }

    public Object getCollection()
    {
        return getEmptyCollection();
    }

    public Switchable getSwitchable()
    {
        return createCollection();
    }
}
