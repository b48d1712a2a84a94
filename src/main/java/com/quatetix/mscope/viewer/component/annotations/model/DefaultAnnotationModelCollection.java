/*
 * Keeps the ordered AnnotationModels of one annotation layer, observes each model and republishes
 * list and model changes as ElementEvents. The list is copy-on-write: add, insert, addAll and
 * remove each build a new LinkedList and swap the reference. refreshModelStates then recomputes
 * first/last flags and preceding group models before listeners are told. A map holds the selected
 * model for each display context. A loader toggles notificationsEnabled through setState; while
 * that is false, element events are dropped, and destroy releases the loader, selections, models
 * and state source.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.ImageDisplayContext;
import viewer.display.AnnotationModels;
import viewer.display.AnnotationLayer;
import viewer.display.ObservableModel;
import viewer.display.ResultHolder;
import viewer.display.StateSource;
import viewer.display.MutableStateSource;
import viewer.display.DefaultStateSource;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.model.event.ElementEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DefaultAnnotationModelCollection
        extends ObservableModel
        implements Destroyable, AnnotationModelCollection, Observer
{
    /**
     * One holder per context, reused across selections; a holder holding null means that context
     * has nothing selected.
     */
    private final Map<ImageDisplayContext, ResultHolder<AnnotationModel>> selectionMap = new HashMap();
    /**
     * Starts at AnnotationStateParameter.DEFAULT and is handed out read-only through getState.
     */
    private final MutableStateSource<AnnotationStateParameter> stateParameters;
    private final AnnotationLayer viewContext;
    /**
     * Never mutated in place: it is replaced wholesale, starting from the immutable empty list, so
     * iterators and local copies see a stable snapshot.
     */
    private List<AnnotationModel> models;
    /** Set by the loader: false while the annotations load (their element events held back), true once loaded. */
    private volatile boolean notificationsEnabled;
    /** What waits to load the annotations into this collection: released with it. */
    private volatile Destroyable loader;

    public DefaultAnnotationModelCollection(AnnotationLayer viewContext)
    {
        this.viewContext = viewContext;
        this.models = Collections.emptyList();
        this.stateParameters = new DefaultStateSource(AnnotationStateParameter.DEFAULT);
    }

    public void destroy() {
        try {
            // The loader is released first, so it stops feeding models before the collection is
            // emptied.
            if (this.loader != null) {
                this.loader.destroy();
            }
            this.selectionMap.clear();
            // clearModels fires its events before the state source and the superclass are torn
            // down.
            clearModels();
            this.stateParameters.destroy();
        } finally {
            super.destroy();
        }
    }

    public void setLoader(Destroyable loader) {
        this.loader = loader;
    }

    public StateSource<AnnotationStateParameter> getState()
    {
        return this.stateParameters;
    }

    public AnnotationLayer getViewContext() {
        return this.viewContext;
    }

    public void add(AnnotationModel model)
    {
        // Null and duplicate models, as found by equals, are ignored silently.
        if ((this.models.contains(model)) || (model == null)) {
            return;
        }
        List newModels = new LinkedList(this.models);
        newModels.add(model);
        model.addObserver(this);
        this.models = newModels;
        // Flags are recomputed before ELEMENT_ADDED so that listeners see correct first/last
        // state.
        refreshModelStates();
        fireEvent("ELEMENT_ADDED", model);
    }

    public void insert(int index, AnnotationModel model)
    {
        if ((this.models.contains(model)) || (model == null)) {
            return;
        }
        List newModels = new LinkedList(this.models);
        // LinkedList.add throws IndexOutOfBoundsException when index is below 0 or above the
        // current size.
        newModels.add(index, model);
        model.addObserver(this);
        this.models = newModels;
        refreshModelStates();
        fireEvent("ELEMENT_ADDED", model);
    }

    public void addAll(Iterable<AnnotationModel> newModels)
    {
        // newList is filled from the given models and becomes the new list as it stands.
        List newList = new LinkedList();
        CollectionUtils.addAll(newModels, newList);

        if (newModels.equals(this.models)) {
            return;
        }
        // Observers move from the old models to the new ones, so a model present in both is
        // detached and then reattached.
        for (AnnotationModel model : this.models) {
            model.deleteObserver(this);
        }
        this.models = newList;

        refreshModelStates();

        for (AnnotationModel model : this.models) {
            model.addObserver(this);
        }

        // A single ELEMENT_REMOVED with a null model signals a wholesale replacement, followed by
        // one ELEMENT_ADDED per new model.
        fireEvent("ELEMENT_REMOVED", null);

        for (AnnotationModel model : this.models) {
            fireEvent("ELEMENT_ADDED", model);
        }

        // Drop selections that point to models no longer in the collection.
        for (Map.Entry selection : this.selectionMap.entrySet()) {
            ResultHolder holder = (ResultHolder)selection.getValue();
            // A holder already holding null fails the contains test, but select(null, ...) then
            // finds no change and fires nothing.
            if ((holder != null) && (!this.models.contains(holder.get())))
                select(null, (ImageDisplayContext)selection.getKey());
        }
    }

    public void remove(AnnotationModel model)
    {
        if ((model != null) && (this.models.contains(model))) {
            List newModels = new LinkedList(this.models);

            newModels.remove(model);
            model.deleteObserver(this);

            // Selections are cleared, firing ELEMENT_UNSELECTED, while the old list is still
            // current.
            for (Map.Entry selection : this.selectionMap.entrySet()) {
                ResultHolder holder = (ResultHolder)selection.getValue();
                if ((holder != null) && (holder.get() == model))
                    select(null, (ImageDisplayContext)selection.getKey());
            }
            this.models = newModels;
            refreshModelStates();
            fireEvent("ELEMENT_REMOVED", model);
        }
    }

    public void clearModels() {
        // Observers are detached from every old model before the list is replaced.
        for (AnnotationModel model : this.models) {
            if (model != null)
                model.deleteObserver(this);
        }
        this.models = Collections.emptyList();
        for (ImageDisplayContext dc : this.selectionMap.keySet())
            select(null, dc);
        fireEvent("ELEMENT_REMOVED", null);
    }

    public AnnotationModel getSelected(ImageDisplayContext key)
    {
        ResultHolder holder = (ResultHolder)this.selectionMap.get(key);
        return holder != null ? (AnnotationModel)holder.get() : null;
    }

    public void select(AnnotationModel model, ImageDisplayContext displayContext)
    {
        boolean fireEvent = false;
        // For example, selecting model M in a new context creates a holder and fires
        // ELEMENT_SELECTED. Selecting M again fires nothing, and selecting null then empties the
        // holder and fires ELEMENT_UNSELECTED.
        ResultHolder holder = (ResultHolder)this.selectionMap.get(displayContext);
        if (holder == null) {
            if (model != null) {
                this.selectionMap.put(displayContext, new ResultHolder(model));
                fireEvent = true;
            }
        } else if (holder.get() != model) {
            holder.set(model);
            fireEvent = true;
        }

        if (fireEvent) {
            if (model != null)
                fireEvent("ELEMENT_SELECTED", model);
            else
                fireEvent("ELEMENT_UNSELECTED", null);
        }
    }

    public void update(Observable observable, Object arg)
    {
        // Model changes are forwarded without checking notificationsEnabled, so they pass through
        // even while loading.
        setChanged();
        notifyObservers(new ElementEvent("ELEMENT_CHANGED", (AnnotationModel)observable));
    }

    private synchronized void fireEvent(String eventName, AnnotationModel model) {
        // While notifications are disabled, the event is discarded here rather than queued.
        if (this.notificationsEnabled) {
            setChanged();
            notifyObservers(new ElementEvent(eventName, model));
        }
    }

    public void reset()
    {
    }

    /**
     * Marks the annotations as loading (element notifications off) or loaded (on) and tells the observers of the
     * given state event.
     */
    public void setState(boolean notificationsEnabled, String eventName)
    {
        // The flag is written under the same lock as fireEvent, so a change cannot land midway
        // through an element notification.
        synchronized (this) {
            this.notificationsEnabled = notificationsEnabled;
        }
        // The one-argument fireEvent inherited from ObservableModel is not gated by the flag, so
        // the state event always goes out.
        fireEvent(eventName);
    }

    /**
     * @return whether the annotations are loaded (the loader's last {@link #setState}), which the initial view
     *         of the annotations waits for
     */
    public boolean hasSelection()
    {
        return this.notificationsEnabled;
    }

    public Iterator<AnnotationModel> iterator()
    {
        // Iterates the snapshot current at this call; later mutations swap in a new list and do
        // not affect it.
        return this.models.iterator();
    }

    public int indexOf(AnnotationModel model)
    {
        return this.models.indexOf(model);
    }

    public AnnotationModel getById(int id)
    {
        // Returns the first model with a matching id, or null. An id of 0 matches a model whose
        // annotation id is null or 0.
        for (AnnotationModel model : this.models) {
            if (model.getId() == id) {
                return model;
            }
        }

        return null;
    }

    public boolean isEmpty()
    {
        return this.models.isEmpty();
    }

    // Marks the first and last model of each run of group and non-group models,
    // and links every non-group model to the group model before it.
    private void refreshModelStates() {
        // For example, with [G1, A, G2, B], where the G models are group models: G1 is marked
        // first; A is first and last and points back to G1. G2 is last, and B is first and last
        // and points back to G2. Flags are reset on each pass.
        AnnotationModel previousModel = null;
        AnnotationModel previousGroupModel = null;
        for (AnnotationModel model : this.models) {
            boolean isGroupModel = AnnotationModels.isGroupModel(model);
            model.setFirst(false);
            model.setLast(false);
            if (isGroupModel) {
                if (previousGroupModel == null) {
                    model.setFirst(true);
                }
                previousGroupModel = model;
            } else {
                model.setPreviousModel(previousGroupModel);
            }
            if (previousModel == null) {
                model.setFirst(true);
            } else {
                boolean isPreviousGroup = AnnotationModels.isGroupModel(previousModel);
                if ((isPreviousGroup) && (!isGroupModel)) {
                    model.setFirst(true);
                }
                if ((isGroupModel) && (!isPreviousGroup)) {
                    previousModel.setLast(true);
                }
            }
            previousModel = model;
        }

        if (previousModel != null) {
            previousModel.setLast(true);
        }
        if (previousGroupModel != null)
            previousGroupModel.setLast(true);
    }

    public boolean isFirst(AnnotationModel model)
    {
        // Group models use the flags from refreshModelStates; other models use their position in
        // the whole list.
        if (AnnotationModels.isGroupModel(model)) {
            return model.isFirst();
        }

        // A local copy reads a single list snapshot for both the emptiness check and the element
        // access.
        List localModels = this.models;
        return (!localModels.isEmpty()) && (localModels.get(0) == model);
    }

    public boolean isLast(AnnotationModel model)
    {
        if (AnnotationModels.isGroupModel(model)) {
            return model.isLast();
        }

        List localModels = this.models;
        return (!localModels.isEmpty()) && (localModels.get(localModels.size() - 1) == model);
    }

    public AnnotationModel getPreviousModel(AnnotationModel model)
    {
        // Returns the value set by refreshModelStates, which it assigns only for non-group models.
        return model.getPreviousModel();
    }
}
