/*
 * Mirrors the style and shape of the selected annotation model into a private Annotation exposed
 * as its value. Two listeners drive it: one on the source value rebinds to the new model, and one
 * on that model refreshes on each "ANNOTATION_CHANGED" event. The constructor binds and refreshes
 * once, and destroy must be called to remove both listeners.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationModels;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationConstants;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;

import java.util.Observable;
import java.util.Observer;

public class AnnotationPreview
        implements ValueSource2, Destroyable
{
    /**
     * Created once and owned by this preview; refreshes overwrite its style and shape rather than
     * replacing it, so callers can keep the object getPreview returns.
     */
    private final Annotation preview = new Annotation();
    private final ObservableValue<AnnotationModel> source;
    /**
     * The model currently registered with modelObserver; rebindModel keeps at most one model
     * registered.
     */
    private volatile AnnotationModel current;
    // Re-attaches the model observer whenever the source switches to another model.
    private ValueListener<AnnotationModel> sourceListener = new ValueListener<AnnotationModel>() {
        public void valueChanged(ObservableValue<AnnotationModel> source, AnnotationModel value) {
            AnnotationPreview.this.rebindModel();
            AnnotationPreview.this.refreshPreview();
        }
    };

    private Observer modelObserver = new Observer() {
        public void update(Observable observable, Object arg) {
            // Other event types and arguments that are not ModelEvents are ignored.
            if ((arg instanceof ModelEvent))
                if ("ANNOTATION_CHANGED".equals(((ModelEvent)arg).getType()))
                    AnnotationPreview.this.refreshPreview();
        }
    };

    public AnnotationPreview(ObservableValue<AnnotationModel> source, boolean showTitle)
    {
        this.source = source;
        source.addListener(this.sourceListener);
        // The title flag and default line color are set once here; later refreshes go through
        // copyStyle.
        this.preview.setShowTitle(showTitle);
        this.preview.setLineColor(AnnotationConstants.DEFAULT_LINE_COLOR);
        rebindModel();
        refreshPreview();
    }

    public void destroy() {
        this.source.removeListener(this.sourceListener);
        this.sourceListener = null;
        // current is cleared before the observer is removed from its model.
        AnnotationModel model = this.current;
        this.current = null;
        if (model != null) {
            model.deleteObserver(this.modelObserver);
        }
        this.modelObserver = null;
    }

    public Annotation getPreview() {
        return this.preview;
    }
    private void rebindModel() {
        if (this.current != null) {
            // The old model must be released first, or it would keep refreshing this preview after
            // the selection moves on.
            this.current.deleteObserver(this.modelObserver);
        }
        this.current = this.source.getValue();
        if (this.current != null)
            this.current.addObserver(this.modelObserver);
    }

    private void refreshPreview()
    {
        AnnotationModel selectedModel = this.source.getValue();
        // A missing or unselected model leaves the preview with the last copied style and shape.
        if ((selectedModel != null) && (selectedModel.isSelected())) {
            Annotation modelAnnotation = selectedModel.getAnnotation();
            AnnotationModels.copyStyle(this.preview, modelAnnotation, modelAnnotation.getShape().getShapeType());
            this.preview.setShape(modelAnnotation.getShape());
        }
    }

    public Object getValue()
    {
        return getPreview();
    }
}
