/*
 * Acts as a stable AnnotationModelCollection that forwards every call to whichever collection is
 * active, starting with the default one passed to the constructor. It observes the active
 * collection and re-sends its events unchanged to its own observers, so listeners attached here
 * survive a switch. Each switch announces itself with an "ANNOTATIONS_READY_EVENT" ModelEvent. The
 * Switchable methods at the end map self, active, take and set onto the typed methods.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ImageDisplayContext;
import viewer.display.AnnotationLayer;
import viewer.display.Switchable;
import viewer.display.StateSource;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class SwitchableAnnotationModelCollection
        extends Observable
        implements Switchable, AnnotationModelCollection, Observer
{
    private final AnnotationModelCollection defaultCollection;
    private AnnotationModelCollection activeCollection;

    public SwitchableAnnotationModelCollection(AnnotationModelCollection defaultCollection)
    {
        this.defaultCollection = defaultCollection;
        // Starting on the default registers no observer on it; only collections set later through
        // setActiveCollection are observed.
        this.activeCollection = this.defaultCollection;
    }

    /**
     * Stops forwarding events and falls back to the default without notifying anyone.
     */
    public void destroy() {
        this.activeCollection.deleteObserver(this);
        this.activeCollection = this.defaultCollection;
    }

    // A null collection falls back to the default one, which is not observed.
    public void setActiveCollection(AnnotationModelCollection activeCollection) {
        // Setting the current collection again is a no-op without an event.
        if (activeCollection == this.activeCollection) {
            return;
        }
        if (this.activeCollection != null) {
            this.activeCollection.deleteObserver(this);
        }
        // Passing the default collection explicitly registers on it, unlike the null path.
        if (activeCollection != null) {
            this.activeCollection = activeCollection;
            activeCollection.addObserver(this);
        } else {
            this.activeCollection = this.defaultCollection;
        }
        setChanged();
        // Fires on every accepted switch, including take from the default: with the default
        // active, setActiveCollection(null) passes the identity check because null differs from
        // the default, selects the default again and still sends the event.
        notifyObservers(new ModelEvent("ANNOTATIONS_READY_EVENT"));
    }

    public AnnotationModelCollection takeCollection()
    {
        // Hands over the active collection and detaches from it, leaving the default active.
        AnnotationModelCollection collection = getActiveCollection();
        setActiveCollection((AnnotationModelCollection)null);
        return collection;
    }

    public AnnotationModelCollection getActiveCollection() {
        return this.activeCollection;
    }

    public AnnotationModelCollection getSelf() {
        return this;
    }

    public void update(Observable o, Object arg)
    {
        setChanged();
        // The argument passes through unchanged, so observers see the same ElementEvent the inner
        // collection sent.
        notifyObservers(arg);
    }

    public Iterator<AnnotationModel> iterator()
    {
        return this.activeCollection.iterator();
    }

    public void add(AnnotationModel model)
    {
        this.activeCollection.add(model);
    }

    public void insert(int index, AnnotationModel model)
    {
        this.activeCollection.insert(index, model);
    }

    public void addAll(Iterable<AnnotationModel> models)
    {
        this.activeCollection.addAll(models);
    }

    public void remove(AnnotationModel model)
    {
        this.activeCollection.remove(model);
    }

    public int indexOf(AnnotationModel model)
    {
        return this.activeCollection.indexOf(model);
    }

    public void select(AnnotationModel model, ImageDisplayContext displayContext)
    {
        this.activeCollection.select(model, displayContext);
    }

    public AnnotationModel getSelected(ImageDisplayContext displayContext)
    {
        return this.activeCollection.getSelected(displayContext);
    }

    public AnnotationModel getById(int id)
    {
        return this.activeCollection.getById(id);
    }

    public boolean hasSelection()
    {
        return this.activeCollection.hasSelection();
    }

    public StateSource<AnnotationStateParameter> getState()
    {
        return this.activeCollection.getState();
    }

    public AnnotationLayer getViewContext()
    {
        return this.activeCollection.getViewContext();
    }

    public boolean isEmpty()
    {
        return this.activeCollection.isEmpty();
    }

    public boolean isFirst(AnnotationModel model)
    {
        return this.activeCollection.isFirst(model);
    }

    public boolean isLast(AnnotationModel model)
    {
        return this.activeCollection.isLast(model);
    }

    public AnnotationModel getPreviousModel(AnnotationModel model)
    {
        return this.activeCollection.getPreviousModel(model);
    }

    public Object self()
    {
        return getSelf();
    }

    public Object active()
    {
        return getActiveCollection();
    }

    public Object take()
    {
        return takeCollection();
    }

    public void set(Object value)
    {
        // A value that is not an AnnotationModelCollection fails the cast with ClassCastException;
        // null switches back to the default.
        setActiveCollection((AnnotationModelCollection)value);
    }
}
