package com.quatetix.mscope.viewer.component.annotations.model;

import static org.junit.jupiter.api.Assertions.assertSame;

import viewer.display.AnnotationLayer;
import viewer.display.ImageDisplayContext;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.Rectangle;

import org.junit.jupiter.api.Test;

class AnnotationPreviewTest {

    /** The style preview follows the display's selection as AnnotationFeature joins them; Save hands it to the draft. */
    @Test
    void anAnnotationSelectedAndSavedUnchangedGivesTheDraftItsStyle() {
        DefaultAnnotationModelCollection models = new DefaultAnnotationModelCollection(AnnotationLayer.NONE);
        AnnotationPreview preview =
            new AnnotationPreview(new AnnotationModelHolder(models, ImageDisplayContext.EMPTY), true);
        Annotation annotation = new Annotation();
        annotation.setShape(new Rectangle());
        annotation.setLineWidth(7);
        annotation.setArea(1);
        annotation.setPerimeter(4);
        AnnotationModel model = new AnnotationModel(AnnotationLayer.NONE, null);
        model.setAnnotation(annotation);
        models.add(model);
        models.setState(true, "ANNOTATIONS_READY_EVENT");

        model.setSelected(true);
        models.select(model, ImageDisplayContext.EMPTY);
        assertSame(annotation.getShape(), preview.getPreview().getShape());
        AnnotationDraft draft = new AnnotationDraft();
        draft.updateAnnotation((Annotation) preview.getValue());
        assertSame(7, draft.getAnnotation().getLineWidth());
    }
}
