package com.quatetix.mscope.viewer.component.annotations.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import viewer.display.AnnotationLayer;
import viewer.display.AnnotationModels;
import viewer.display.ImageDisplayContext;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.jupiter.api.Test;

class DefaultAnnotationModelCollectionTest {

    @Test
    void loadingSilencesElementEventsUntilReadyAndSelectionIsPerDisplay() {
        DefaultAnnotationModelCollection models = new DefaultAnnotationModelCollection(AnnotationLayer.NONE);
        final List<String> events = new ArrayList<String>();
        models.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object event) {
                events.add(((ModelEvent) event).getType());
            }
        });
        AnnotationModel first = new AnnotationModel(AnnotationLayer.NONE, null);
        AnnotationModel second = new AnnotationModel(AnnotationLayer.NONE, null);

        models.setState(false, "ANNOTATIONS_READY_EVENT");
        models.add(first);
        models.setState(true, "ANNOTATIONS_READY_EVENT");
        models.add(second);
        assertEquals(Arrays.asList("ANNOTATIONS_READY_EVENT", "ANNOTATIONS_READY_EVENT", "ELEMENT_ADDED"), events);

        assertNull(models.getSelected(ImageDisplayContext.EMPTY));
        models.select(second, ImageDisplayContext.EMPTY);
        assertEquals(second, models.getSelected(ImageDisplayContext.EMPTY));
        models.remove(second);
        assertNull(models.getSelected(ImageDisplayContext.EMPTY));
    }

    @Test
    void aNewAnnotationWithoutAnIdIsListedAsZeroAndSkippedByIdLookup() {
        DefaultAnnotationModelCollection models = new DefaultAnnotationModelCollection(AnnotationLayer.NONE);
        AnnotationModel drawn = new AnnotationModel(AnnotationLayer.NONE, null);
        drawn.setAnnotation(measured(null));
        AnnotationModel saved = new AnnotationModel(AnnotationLayer.NONE, null);
        saved.setAnnotation(measured(7));
        models.add(drawn);
        models.add(saved);

        assertEquals(saved, models.getById(7));
        assertEquals(Arrays.asList(0, 7), AnnotationModels.getIds(models));
    }

    private static Annotation measured(Integer id) {
        Annotation annotation = new Annotation();
        annotation.setId(id);
        annotation.setArea(1);
        annotation.setPerimeter(1);
        return annotation;
    }
}
