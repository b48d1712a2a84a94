package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the current annotation (the selected or edited one): its listeners are told when another annotation
 * becomes current and when the current annotation changes.
 */
public class EtsLayer implements Destroyable {

    private final ObservableValue<AnnotationModel> source;
    private final List<ChangeListener4<EtsLayer, AnnotationModel>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<EtsLayer, AnnotationModel>>();
    private AnnotationModel model;

    private final ValueListener<AnnotationModel> sourceListener = new ValueListener<AnnotationModel>() {
        @Override
        public void valueChanged(ObservableValue<AnnotationModel> from, AnnotationModel newValue) {
            follow(newValue);
        }
    };

    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object event) {
            notifyListeners(getModel());
        }
    };

    /**
     * @param source the current annotation (null for none)
     */
    public EtsLayer(ObservableValue<AnnotationModel> source) {
        this.source = source;
        source.addListener(sourceListener);
        follow(source.getValue());
    }

    /**
     * @return the current annotation, null for none
     */
    public synchronized AnnotationModel getModel() {
        return model;
    }

    public void addListener(ChangeListener4<EtsLayer, AnnotationModel> listener) {
        listeners.add(listener);
    }

    private void follow(AnnotationModel newModel) {
        synchronized (this) {
            if (model == newModel) {
                return;
            }
            if (model != null) {
                model.deleteObserver(modelObserver);
            }
            model = newModel;
            if (newModel != null) {
                newModel.addObserver(modelObserver);
            }
        }
        notifyListeners(newModel);
    }

    private void notifyListeners(AnnotationModel current) {
        for (ChangeListener4<EtsLayer, AnnotationModel> listener : listeners) {
            listener.changed(this, current);
        }
    }

    @Override
    public void destroy() {
        source.removeListener(sourceListener);
        synchronized (this) {
            if (model != null) {
                model.deleteObserver(modelObserver);
                model = null;
            }
        }
        listeners.clear();
    }
}
