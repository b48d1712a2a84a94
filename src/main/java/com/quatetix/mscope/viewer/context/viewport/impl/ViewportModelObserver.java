package com.quatetix.mscope.viewer.context.viewport.impl;

import viewer.display.WindowedViewContext;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.ChangeNotifyingView;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

/**
 * Contract implementation for handling model change notifications for the underlying display.
 */
public class ViewportModelObserver extends ChangeNotifyingView {

    private final ObservableValue<WindowedViewContext> modelSource;
    private final ObservableValue<CellGrid> applicationSource;

    /**
     * Null until setModel is called, and EMPTY after destroy(). A null model is never current.
     */
    private WindowedViewContext model;

    /**
     * Instantiates a new basic viewport model observer.
     *
     * @param modelSource the model source
     * @param applicationSource the application source
     */
    public ViewportModelObserver(ObservableValue<WindowedViewContext> modelSource, ObservableValue<CellGrid> applicationSource) {
        this.modelSource = modelSource;
        this.applicationSource = applicationSource;

        // The listener fields are declared below but their initialisers run before this
        // constructor body, so they are non-null here.
        modelSource.addListener(modelListener);
        applicationSource.addListener(applicationListener);
    }

    @Override
    public void destroy() {
        // Listener removal runs in try so that super.destroy() in finally runs even if a removal
        // throws.
        try {
            modelSource.removeListener(modelListener);
            modelListener = null;
            applicationSource.removeListener(applicationListener);
            applicationListener = null;

            model = WindowedViewContext.EMPTY;
        }
        finally {
            super.destroy();
        }
    }

    /**
     * Sets the model.
     *
     * @param model the new model
     */
    public void setModel(WindowedViewContext model) {
        this.model = model;
    }

    /**
     * Checks if is not current.
     *
     * @return true, if is not current
     */
    boolean isNotCurrent() {
        return !isCurrentModel();
    }

    /**
     * Checks if is application ready.
     *
     * @return true, if is application ready
     */
    boolean isApplicationReady() {
        return hasSelectedApplication();
    }

    /**
     * Checks if is ready.
     *
     * @return true, if is ready
     */
    boolean isReady() {
        return isCurrentModel() && hasSelectedApplication();
    }

    private boolean isCurrentModel() {
        // Compared by identity: the model counts as current only when it is the same instance the
        // source now holds.
        return model != null && model == modelSource.getValue();
    }

    private boolean hasSelectedApplication() {
        return CollectionUtils.hasValue(applicationSource.getValue());
    }

    private ValueListener<WindowedViewContext> modelListener = new ValueListener<WindowedViewContext>() {

        @Override
        public void valueChanged(
                ObservableValue<WindowedViewContext> source,
                WindowedViewContext value) {
            // Both sources send the same CHANGED event. Receivers must query isReady, isNotCurrent
            // or isApplicationReady to learn what changed.
            notifyChanged(new NewModelChangeEventType[] {NewModelChangeEventType.CHANGED});
        }
    };

    private ValueListener<CellGrid> applicationListener = new ValueListener<CellGrid>() {

        @Override
        public void valueChanged(
                ObservableValue<CellGrid> source,
                CellGrid value) {
            notifyChanged(new NewModelChangeEventType[] {NewModelChangeEventType.CHANGED});
        }
    };

}
