package com.quatetix.mscope.viewer.component.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollectionProvider;
import com.quatetix.mscope.viewer.component.annotations.model.DefaultAnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.model.SwitchableAnnotationModelCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import viewer.display.AnnotationLayer;
import viewer.display.GenericActionGroup;
import viewer.display.ViewerConfig;

class InitialViewAnnotationPolicyTest {

    @Test
    void showAnnotationsAllShowsTheLoadedAnnotationsOnceTheyAreLoaded() {
        final List<AnnotationModel> shown = new ArrayList<AnnotationModel>();
        SwitchableAnnotationModelCollection annotations =
                new SwitchableAnnotationModelCollection(AnnotationModelCollectionProvider.emptyCollection);
        ViewerConfig config = new ViewerConfig(key -> "showAnnotations".equals(key) ? "all" : null);
        InitialViewAnnotationPolicy policy = new InitialViewAnnotationPolicy(annotations,
                new GenericActionGroup<AnnotationModel, AnnotationAction>(AnnotationAction.SHOW,
                        (model, source) -> () -> shown.add(model)), null, Arrays.asList(config.getAnnotationIds()), null, null);

        // the media shown gets its collection, which the loader then fills as AnnotationLoader does
        DefaultAnnotationModelCollection loaded = new DefaultAnnotationModelCollection(AnnotationLayer.NONE);
        annotations.setActiveCollection(loaded);
        assertFalse(policy.isActive());
        loaded.setState(false, "ANNOTATIONS_READY_EVENT");
        AnnotationModel kept = new AnnotationModel(AnnotationLayer.NONE, null);
        loaded.add(kept);
        loaded.setState(true, "ANNOTATIONS_READY_EVENT");

        assertTrue(policy.isActive());
        policy.apply();
        assertEquals(Arrays.asList(kept), shown);
    }
}
