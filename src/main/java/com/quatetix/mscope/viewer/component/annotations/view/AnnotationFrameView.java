package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.ChangeListener3;
import viewer.display.Filter;
import viewer.display.ImageLayerBase;
import viewer.display.SlideContext2;
import viewer.display.ValueSource2;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Overlay of an image display that paints the annotations of the display that its filter lets through (with the
 * {@link AnnotationPainter}); the selected annotation shows its edit handles while editing is allowed. It repaints
 * when the annotations or the filter change.
 */
public class AnnotationFrameView extends ImageLayerBase {

    private final AnnotationModelCollection annotations;
    private final ValueSource2<?> editAllowed;
    private final Filter<AnnotationModel, Boolean> filter;
    private final AnnotationPainter painter;

    private Observer annotationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object event) {
            repaint();
        }
    };

    private ChangeListener3<Filter<AnnotationModel, Boolean>> filterListener =
            new ChangeListener3<Filter<AnnotationModel, Boolean>>() {
                @Override
                public void onChange(Filter<AnnotationModel, Boolean> source) {
                    repaint();
                }
            };

    /**
     * @param annotations the annotations of the display
     * @param editAllowed whether the annotations may be edited (a {@link Boolean} value)
     * @param distanceFormat the format of the perimeters and lengths shown in the labels
     * @param areaFormat the format of the areas shown in the labels
     * @param filter which annotations the display shows
     */
    public AnnotationFrameView(AnnotationModelCollection annotations, ValueSource2<?> editAllowed,
                               NumberFormat distanceFormat, NumberFormat areaFormat,
                               Filter<AnnotationModel, Boolean> filter) {
        this.annotations = annotations;
        this.editAllowed = editAllowed;
        this.filter = filter;
        this.painter = new AnnotationPainter(distanceFormat, areaFormat);
        annotations.addObserver(annotationObserver);
        filter.addListener(filterListener);
    }

    @Override
    public String getName() {
        return "annotations";
    }

    @Override
    public void paint(Graphics2D imageGraphics, Graphics2D layerGraphics, Graphics2D baseGraphics,
                      SlideContext2 context) {
        painter.paint(annotations, imageGraphics, context, Boolean.TRUE.equals(editAllowed.getValue()), filter);
    }

    @Override
    public void destroy() {
        try {
            annotations.deleteObserver(annotationObserver);
            annotationObserver = null;
            filter.removeListener(filterListener);
            filterListener = null;
        } finally {
            super.destroy();
        }
    }
}
